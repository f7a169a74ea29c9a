/*
 * Draws a stroked line icon sized to the view, with the shape picked by comparing a string key
 * against a fixed set in onDraw. The constructor sets the key, color and a density-scaled stroke
 * width once. onDraw works out a square drawing box from the current width and height on every
 * frame, so the icon follows any resize. Three small helpers send lines, circles and rounded
 * rectangles through the shared paint, and one reusable path holds each polygon or curve. Some
 * keys share a shape, and any key with no match draws a circle.
 */
package com.sysalor.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/** Draws a simple stroked line icon chosen by its key; unknown keys get a plain circle. */
public final class OrbitIconView extends View {

    /**
     * Never null, because a null argument becomes an empty string. Every equals check in onDraw
     * therefore has a non-null argument, and an empty key falls through to the plain circle.
     */
    private final String key;
    /**
     * Pixels per density-independent pixel, read once. Only the stroke width uses it; the shape
     * geometry scales with the view's size instead.
     */
    private final float density;
    /**
     * Shared by every helper, so all parts of an icon have the same color and stroke. With style
     * STROKE, closed paths and rectangles are drawn as outlines, not filled.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept across frames instead of built inside onDraw. Each branch resets it before building, or
     * segments from an earlier shape or frame would be drawn again.
     */
    private final Path path = new Path();

    public OrbitIconView(Context context, String key, int color) {
        super(context);
        this.key = key == null ? "" : key;
        density = getResources().getDisplayMetrics().density;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Gives a fixed 1.7 dp stroke whatever the view's size; for example, density 3 gives 5.1
        // px.
        paint.setStrokeWidth(1.7f * density);
        setContentDescription(this.key + "图标");
        // The content description is the key plus a fixed suffix, but the view is marked as not
        // important for accessibility.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private void line(Canvas canvas, float x1, float y1, float x2, float y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void circle(Canvas canvas, float cx, float cy, float r) {
        canvas.drawCircle(cx, cy, r, paint);
    }

    private void round(Canvas canvas, float left, float top, float right, float bottom, float radius) {
        // Uses the same radius for both corner axes, so the corners are circular arcs.
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The icon fills 62% of the shorter side and is centered. For example, a 48×40 px view
        // gives size 24.8, a box from x 11.6 to 36.4 and from y 7.6 to 32.4. A zero-sized view
        // gives size 0, and every shape collapses to the center point.
        final float size = Math.min(getWidth(), getHeight()) * 0.62f;
        final float cx = getWidth() * 0.5f;
        final float cy = getHeight() * 0.5f;
        final float left = cx - size * 0.5f;
        final float right = cx + size * 0.5f;
        final float top = cy - size * 0.5f;
        final float bottom = cy + size * 0.5f;

        // House outline with its roof peak at top center and eaves just above center. The three
        // lines after it draw a door that is open at the bottom edge.
        if ("home".equals(key)) {
            path.reset();
            path.moveTo(cx, top);
            path.lineTo(right, cy - size * 0.08f);
            path.lineTo(right, bottom);
            path.lineTo(left, bottom);
            path.lineTo(left, cy - size * 0.08f);
            path.close();
            canvas.drawPath(path, paint);
            line(canvas, cx - size * 0.1f, bottom, cx - size * 0.1f, cy + size * 0.11f);
            line(canvas, cx - size * 0.1f, cy + size * 0.11f, cx + size * 0.12f, cy + size * 0.11f);
            line(canvas, cx + size * 0.12f, cy + size * 0.11f, cx + size * 0.12f, bottom);
        } else if ("characters".equals(key)) {
            path.reset();
            path.moveTo(cx, top);
            path.lineTo(right, cy);
            path.lineTo(cx, bottom);
            path.lineTo(left, cy);
            path.close();
            canvas.drawPath(path, paint);
            circle(canvas, cx, cy, size * 0.1f);
        } else if ("messages".equals(key)) {
            // The bubble stops 8% short of the bottom to leave room for the tail. The tail path is
            // left open and dips 13% below the box.
            round(canvas, left, top, right, bottom - size * 0.08f, size * 0.16f);
            path.reset();
            path.moveTo(left + size * 0.14f, bottom - size * 0.06f);
            path.lineTo(left + size * 0.1f, bottom + size * 0.13f);
            path.lineTo(left + size * 0.29f, bottom - size * 0.04f);
            canvas.drawPath(path, paint);
            line(canvas, left + size * 0.18f, cy - size * 0.08f, right - size * 0.18f, cy - size * 0.08f);
            line(canvas, left + size * 0.18f, cy + size * 0.08f, cx + size * 0.1f, cy + size * 0.08f);
        } else if ("profile".equals(key)) {
            circle(canvas, cx, cy - size * 0.2f, size * 0.16f);
            path.reset();
            path.moveTo(left + size * 0.12f, bottom);
            // The shoulder curve uses control points near the center line, so it bulges upward
            // between two bottom corners.
            path.cubicTo(left + size * 0.15f, cy + size * 0.07f, right - size * 0.15f, cy + size * 0.07f, right - size * 0.12f, bottom);
            canvas.drawPath(path, paint);
        } else if ("plus".equals(key) || "create".equals(key)) {
            round(canvas, left + size * 0.08f, top + size * 0.08f, right - size * 0.08f, bottom - size * 0.08f, size * 0.13f);
            line(canvas, cx - size * 0.17f, cy, cx + size * 0.17f, cy);
            line(canvas, cx, cy - size * 0.17f, cx, cy + size * 0.17f);
        } else if ("checkin".equals(key)) {
            // The calendar body starts 8% down, so the two binding tabs, 19% in from each side,
            // rise above it to the top. A header line sits at 25%, and a check mark is drawn
            // across the middle.
            round(canvas, left, top + size * 0.08f, right, bottom, size * 0.07f);
            line(canvas, left, top + size * 0.25f, right, top + size * 0.25f);
            line(canvas, left + size * 0.19f, top, left + size * 0.19f, top + size * 0.15f);
            line(canvas, right - size * 0.19f, top, right - size * 0.19f, top + size * 0.15f);
            line(canvas, left + size * 0.22f, cy, left + size * 0.34f, cy + size * 0.12f);
            line(canvas, left + size * 0.34f, cy + size * 0.12f, right - size * 0.18f, cy - size * 0.12f);
        } else if ("tasks".equals(key)) {
            round(canvas, left + size * 0.05f, top, right - size * 0.05f, bottom, size * 0.04f);
            for (int index = 0; index < 3; index++) {
                // Rows fall at 25%, 43% and 61% of size below the top.
                float y = top + size * (0.25f + index * 0.18f);
                line(canvas, left + size * 0.2f, y, right - size * 0.18f, y);
            }
        } else if ("models".equals(key)) {
            for (int index = 0; index < 3; index++) {
                // Rows fall at 18%, 48% and 78%. The knob sits at 28% on the outer rows and at 66%
                // on the middle row.
                float y = top + size * (0.18f + index * 0.3f);
                line(canvas, left, y, right, y);
                circle(canvas, left + size * (index == 1 ? 0.66f : 0.28f), y, size * 0.07f);
            }
        } else if ("appearance".equals(key)) {
            circle(canvas, cx, cy, size * 0.22f);
            circle(canvas, cx, cy, size * 0.07f);
            for (int index = 0; index < 8; index++) {
                // Eight rays, 45° apart, run from 0.3 to 0.4 of size from the center, so they stay
                // inside the half-size (0.5) of the box.
                double angle = index * Math.PI / 4.0;
                line(canvas,
                        cx + (float) Math.cos(angle) * size * 0.3f,
                        cy + (float) Math.sin(angle) * size * 0.3f,
                        cx + (float) Math.cos(angle) * size * 0.4f,
                        cy + (float) Math.sin(angle) * size * 0.4f);
            }
        } else if ("settings".equals(key)) {
            // Uses the same rays as the appearance icon but a larger hub (0.12) and a larger ring
            // (0.27).
            circle(canvas, cx, cy, size * 0.12f);
            circle(canvas, cx, cy, size * 0.27f);
            for (int index = 0; index < 8; index++) {
                double angle = index * Math.PI / 4.0;
                line(canvas,
                        cx + (float) Math.cos(angle) * size * 0.3f,
                        cy + (float) Math.sin(angle) * size * 0.3f,
                        cx + (float) Math.cos(angle) * size * 0.4f,
                        cy + (float) Math.sin(angle) * size * 0.4f);
            }
        } else if ("invite".equals(key)) {
            circle(canvas, cx - size * 0.16f, cy - size * 0.1f, size * 0.11f);
            circle(canvas, cx + size * 0.16f, cy - size * 0.03f, size * 0.09f);
            path.reset();
            path.moveTo(left + size * 0.1f, bottom);
            path.cubicTo(left + size * 0.1f, cy + size * 0.1f, cx - size * 0.01f, cy + size * 0.1f, cx - size * 0.01f, bottom);
            canvas.drawPath(path, paint);
            path.reset();
            path.moveTo(cx - size * 0.01f, bottom);
            path.cubicTo(cx + size * 0.03f, cy + size * 0.18f, right - size * 0.1f, cy + size * 0.18f, right - size * 0.1f, bottom);
            canvas.drawPath(path, paint);
            // Upward arrow: the shaft runs from top+5% down to 18% above center, and the two head
            // lines start 7% above center and meet at the same tip.
            line(canvas, cx, top + size * 0.05f, cx, cy - size * 0.18f);
            line(canvas, cx - size * 0.12f, cy - size * 0.07f, cx, top + size * 0.05f);
            line(canvas, cx, top + size * 0.05f, cx + size * 0.12f, cy - size * 0.07f);
        } else if ("edit".equals(key)) {
            path.reset();
            path.moveTo(left + size * 0.16f, bottom - size * 0.08f);
            path.lineTo(left + size * 0.23f, bottom - size * 0.3f);
            path.lineTo(right - size * 0.06f, top + size * 0.1f);
            // This point goes 3% past the right edge of the box. That stays within the 38% margin
            // left outside the box.
            path.lineTo(right + size * 0.03f, top + size * 0.2f);
            path.lineTo(left + size * 0.35f, bottom - size * 0.18f);
            path.close();
            canvas.drawPath(path, paint);
            line(canvas, left + size * 0.1f, bottom - size * 0.02f, right - size * 0.15f, bottom - size * 0.02f);
        } else if ("memory".equals(key)) {
            circle(canvas, cx, cy, size * 0.08f);
            for (int index = 0; index < 6; index++) {
                // Six spokes, 60° apart, each end in a small node at 0.35 of size from the center.
                double angle = index * Math.PI / 3.0;
                line(canvas, cx, cy, cx + (float) Math.cos(angle) * size * 0.35f, cy + (float) Math.sin(angle) * size * 0.35f);
                circle(canvas, cx + (float) Math.cos(angle) * size * 0.35f, cy + (float) Math.sin(angle) * size * 0.35f, size * 0.05f);
            }
        } else if ("instructions".equals(key) || "mask".equals(key)) {
            round(canvas, left, top, right, bottom, size * 0.08f);
            line(canvas, left + size * 0.18f, top + size * 0.26f, right - size * 0.18f, top + size * 0.26f);
            line(canvas, left + size * 0.18f, cy, right - size * 0.22f, cy);
            line(canvas, left + size * 0.18f, bottom - size * 0.25f, right - size * 0.35f, bottom - size * 0.25f);
        } else if ("send".equals(key)) {
            path.reset();
            // Arrowhead with its apex on the left edge and a notch 12% in from the right. The
            // center line runs from near the apex to the notch.
            path.moveTo(left, cy);
            path.lineTo(right, bottom - size * 0.12f);
            path.lineTo(right - size * 0.12f, cy);
            path.lineTo(right, top + size * 0.12f);
            path.close();
            canvas.drawPath(path, paint);
            line(canvas, left + size * 0.08f, cy, right - size * 0.12f, cy);
        } else {
            // Any key not matched above, including the empty key, ends here.
            circle(canvas, cx, cy, size * 0.25f);
        }
    }
}
