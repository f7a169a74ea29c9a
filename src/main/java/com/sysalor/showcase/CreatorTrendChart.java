/*
 * Custom view that draws a series of non-negative values as a smoothed line chart scaled to the
 * series maximum, with optional gradient fill, chevron marks, dots, a peak glow, a separately
 * scaled comparison line and short axis labels. The series setters, setAnimated and replay reset
 * the animation through restart, which posts a ticker on the view's handler; the ticker raises
 * progress from 0 to 1 with ease-out and redraws each frame. onDraw turns progress into a clip
 * width so that the fill, chevrons, line, comparison line and dots appear from left to right. The
 * fill and line share one reusable spline path built by buildSpline.
 */
package com.sysalor.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/**
 * Animated trend line chart.
 *
 * Draws a catmull-rom-style cubic spline with a vertical gradient fill,
 * a glow at the high point, per-node marker dots, an optional comparison
 * line and an animated left-to-right reveal.
 */
public final class CreatorTrendChart extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pleatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final Path fillPath = new Path();
    private final Path pleatPath = new Path();
    /**
     * Never empty in practice: sanitize and clear always produce at least two entries.
     */
    private float[] values = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * An empty array disables the overlay; it is drawn only when its length equals values.length.
     */
    private float[] compare = new float[]{};
    private String[] labels = new String[]{"", "", "", "", "", "", ""};
    private int accent = 0xffb86cf0;
    private int accentDeep = 0xff7a42d9;
    private boolean compact;
    private boolean showDots = true;
    private boolean fillEnabled = true;
    private boolean pleats = true;
    private boolean animated = true;
    private boolean showPeak = true;
    /**
     * Fraction of the chart width that is revealed, from 0 to 1.
     */
    private float progress;
    private long startedAt;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            float elapsedSeconds = (System.nanoTime() - startedAt) / 1_000_000_000f;
            float raw = animated ? elapsedSeconds / 1.05f : 1f;
            // Cubic ease-out over 1.05 seconds: at half time, raw 0.5 gives 1 - 0.5^3 = 0.875, so
            // most of the reveal happens early; when animation is off raw is 1 and progress
            // becomes 1 at once.
            progress = 1f - (float) Math.pow(1f - Math.min(1f, raw), 3f);
            invalidate();
            // Repeats about every 16 ms until the duration has passed; the last run draws progress
            // exactly 1.
            if (raw < 1f) postDelayed(this, 16);
        }
    };

    public CreatorTrendChart(Context context) {
        super(context);
        // Software rendering is set up front because onDraw applies a shadow layer to the line
        // path.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp(0.8f));
        gridPaint.setColor(0x332F4A86);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // compact is still false here, so the wider stroke applies until setCompact is called.
        linePaint.setStrokeWidth(dp(compact ? 1.4f : 1.9f));
        fillPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStyle(Paint.Style.FILL);
        pleatPaint.setStyle(Paint.Style.STROKE);
        pleatPaint.setStrokeWidth(dp(0.7f));
        textPaint.setColor(0xff9fb2d8);
        textPaint.setTextAlign(Paint.Align.CENTER);
        startedAt = System.nanoTime();
    }

    public void setAccentColor(int color) {
        accent = color;
        // The darker variant is used as the middle stop of the fill gradient.
        accentDeep = PremiumDesignSystem.mix(color, 0xff102048, 0.52f);
        invalidate();
    }

    public void setSeries(float[] value) {
        values = sanitize(value);
        labels = new String[values.length];
        for (int i = 0; i < labels.length; i++) labels[i] = "";
        restart();
    }

    public void setSeries(float[] value, String[] sourceLabels) {
        values = sanitize(value);
        if (sourceLabels == null || sourceLabels.length != values.length) {
            labels = new String[values.length];
            for (int i = 0; i < labels.length; i++) labels[i] = "";
        } else {
            // The caller's array is kept as is, so later changes to it appear on the next redraw.
            labels = sourceLabels;
        }
        restart();
    }

    public void setCompareSeries(float[] value) {
        // Does not restart the animation; the overlay follows the current reveal clip.
        compare = value == null ? new float[]{} : sanitize(value);
        invalidate();
    }

    public void setCompact(boolean value) {
        compact = value;
        linePaint.setStrokeWidth(dp(compact ? 1.4f : 1.9f));
        invalidate();
    }

    public void setShowDots(boolean value) { showDots = value; invalidate(); }
    public void setFillEnabled(boolean value) { fillEnabled = value; invalidate(); }
    public void setPleatsEnabled(boolean value) { pleats = value; invalidate(); }
    public void setShowPeak(boolean value) { showPeak = value; invalidate(); }

    public void setAnimated(boolean value) {
        animated = value;
        restart();
    }

    public void clear() {
        values = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f};
        compare = new float[]{};
        labels = new String[]{"", "", "", "", "", "", ""};
        // Only resets progress; the ticker is not reposted, so with animation on the chart stays
        // hidden until replay or a new series.
        progress = animated ? 0f : 1f;
        invalidate();
    }

    public void replay() { restart(); }

    public float maxValue() {
        float m = 0f;
        for (float v : values) m = Math.max(m, v);
        return m;
    }

    /**
     * Each series change or replay goes through here so the reveal starts again from the left
     * edge.
     */
    private void restart() {
        progress = animated ? 0f : 1f;
        startedAt = System.nanoTime();
        // Removing first ensures only one ticker is queued at a time.
        removeCallbacks(ticker);
        invalidate();
        // If not yet attached, onAttachedToWindow starts the ticker instead.
        if (animated && isAttachedToWindow()) post(ticker);
    }

    private float[] sanitize(float[] value) {
        // Null or empty input becomes seven zeros, so a flat baseline is drawn.
        if (value == null || value.length == 0) return new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f};
        if (value.length == 1) {
            float v = value[0];
            // A single value is repeated seven times so a horizontal line can be drawn.
            return new float[]{v, v, v, v, v, v, v};
        }
        float[] out = new float[value.length];
        // Negative values are clamped to zero, so the line never falls below the baseline.
        for (int i = 0; i < value.length; i++) out[i] = Math.max(0f, value[i]);
        return out;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animated && progress < 1f) post(ticker);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || values.length == 0) return;

        float pad = dp(compact ? 5f : 8f);
        float left = pad;
        float right = w - pad;
        float top = dp(compact ? 7f : 11f);
        float bottom = h - dp(compact ? 6f : 17f);
        float usableWidth = Math.max(1f, right - left);
        float chartHeight = Math.max(1f, bottom - top);
        // At least 1 to avoid dividing by zero; an all-zero series then sits on the baseline.
        float max = Math.max(1f, maxValue());

        if (!compact) {
            // Four horizontal lines at 0, 1/3, 2/3 and the full height; the bottom one is drawn
            // more opaque.
            for (int i = 0; i <= 3; i++) {
                float y = top + chartHeight * i / 3f;
                gridPaint.setAlpha(i == 3 ? 90 : 40);
                canvas.drawLine(left, y, right, y, gridPaint);
            }
        }

        int count = values.length;
        int lastIndex = count - 1;
        // Spreads nodes evenly: 7 values over 300 px of usable width give a step of 50 px.
        float step = usableWidth / Math.max(1, lastIndex);
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = left + step * i;
            // For example value 5, max 10, chartHeight 100 and bottom 150 place the node at y =
            // 150 - 50 = 100.
            ys[i] = bottom - (values[i] / max) * chartHeight;
        }
        Path line = buildSpline(xs, ys, count);

        if (fillEnabled) {
            fillPath.reset();
            fillPath.addPath(line);
            // The closed area runs down to the baseline and back to the first x.
            fillPath.lineTo(xs[lastIndex], bottom);
            fillPath.lineTo(xs[0], bottom);
            fillPath.close();
            fillPaint.setShader(new LinearGradient(0, top, 0, bottom,
                    new int[]{withAlpha(accent, 132), withAlpha(accentDeep, 62), 0x00000000},
                    new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            // curtain reveal during animation
            canvas.save();
            // The extra dp(1) keeps the rounded end of the stroke from being cut at full progress.
            canvas.clipRect(left, 0, left + progress * usableWidth + dp(1), h);
            canvas.drawPath(fillPath, fillPaint);
            canvas.restore();
            fillPaint.setShader(null);
        }

        if (pleats && !compact) {
            pleatPath.reset();
            for (int i = 0; i < count; i++) {
                // The first and last nodes get narrower chevrons so they extend less past the plot
                // edges.
                float half = (i == 0 || i == lastIndex) ? dp(3.0f) : dp(5.5f);
                pleatPath.moveTo(xs[i] - half, ys[i] + dp(1f));
                pleatPath.lineTo(xs[i], ys[i]);
                pleatPath.lineTo(xs[i] + half, ys[i] + dp(1f));
            }
            pleatPaint.setColor(withAlpha(accent, 96));
            canvas.save();
            canvas.clipRect(left, 0, left + progress * usableWidth + dp(1), h);
            canvas.drawPath(pleatPath, pleatPaint);
            canvas.restore();
        }

        canvas.save();
        // This clip remains in force through the comparison line and dots until the restore
        // further down, so they are revealed together with the line.
        canvas.clipRect(left, 0, left + usableWidth * progress + dp(1), h);
        linePaint.setShader(new LinearGradient(left, 0, right, 0,
                new int[]{withAlpha(accent, 205), accent, 0xffffffff}, null, Shader.TileMode.CLAMP));
        linePaint.setShadowLayer(dp(compact ? 5f : 9f), 0, 0, withAlpha(accent, 190));
        canvas.drawPath(line, linePaint);
        // The shadow and shader are cleared so later drawing with this paint is unaffected.
        linePaint.clearShadowLayer();
        linePaint.setShader(null);

        // Optional comparison overlay, scaled to its own maximum.
        if (compare.length == count) {
            // Scaled to its own maximum, so its height shows shape rather than magnitude relative
            // to the main series.
            float cmax = Math.max(1f, maxOf(compare));
            float[] cys = new float[count];
            for (int i = 0; i < count; i++) cys[i] = bottom - (compare[i] / cmax) * chartHeight;
            // This call resets the shared path; it is correct only because the main line and fill
            // were drawn from it before this point.
            Path cline = buildSpline(xs, cys, count);
            Paint cp = new Paint(Paint.ANTI_ALIAS_FLAG);
            cp.setStyle(Paint.Style.STROKE);
            cp.setStrokeWidth(dp(1.1f));
            cp.setColor(withAlpha(0xffd6e8ff, 92));
            canvas.drawPath(cline, cp);
        }

        if (showDots) {
            int peakIdx = peakIndex();
            for (int i = 0; i < count; i++) {
                // Only one node, the first with the largest value, gets the glow, and only if that
                // value is above zero.
                if (showPeak && i == peakIdx && values[i] > 0f) {
                    glowPaint.setShader(new RadialGradient(xs[i], ys[i], dp(compact ? 11f : 17f),
                            new int[]{withAlpha(accent, 150), 0x00000000}, null, Shader.TileMode.CLAMP));
                    canvas.drawCircle(xs[i], ys[i], dp(compact ? 11f : 17f), glowPaint);
                    glowPaint.setShader(null);
                    dotPaint.setColor(0xffffffff);
                    canvas.drawCircle(xs[i], ys[i], dp(compact ? 3.1f : 4.3f), dotPaint);
                    dotPaint.setColor(withAlpha(accent, 200));
                    canvas.drawCircle(xs[i], ys[i], dp(compact ? 1.4f : 2.0f), dotPaint);
                } else {
                    dotPaint.setColor(withAlpha(accent, 235));
                    canvas.drawCircle(xs[i], ys[i], dp(compact ? 1.7f : 2.4f), dotPaint);
                    dotPaint.setColor(withAlpha(0xffd6e8ff, 230));
                    canvas.drawCircle(xs[i], ys[i], dp(compact ? 0.7f : 1.0f), dotPaint);
                }
            }
        }
        canvas.restore();

        // Non-empty labels, trimmed to their last five characters.
        if (!compact) {
            textPaint.setTextSize(dp(8.6f));
            for (int i = 0; i < count; i++) {
                String label = labels[i] == null ? "" : labels[i];
                if (label.isEmpty()) continue;
                // Long labels keep their last five characters, for example "Week 12" becomes "ek
                // 12".
                if (label.length() > 5) label = label.substring(Math.max(0, label.length() - 5));
                canvas.drawText(label, xs[i], h - dp(4.5f), textPaint);
            }
        }
    }

    /** Catmull-Rom to cubic Bezier conversion for smooth curves through every node. */
    private Path buildSpline(float[] xs, float[] ys, int count) {
        // The same Path instance is returned every time, so each call replaces the previous curve.
        linePath.reset();
        linePath.moveTo(xs[0], ys[0]);
        // Two nodes cannot form neighbouring tangents, so a straight segment is drawn.
        if (count == 2) {
            linePath.lineTo(xs[1], ys[1]);
            return linePath;
        }
        for (int i = 0; i < count - 1; i++) {
            // At the ends the missing neighbour is replaced by the endpoint itself, which flattens
            // the tangent there.
            float x0 = i == 0 ? xs[i] : xs[i - 1];
            float y0 = i == 0 ? ys[i] : ys[i - 1];
            float x1 = xs[i];
            float y1 = ys[i];
            float x2 = xs[i + 1];
            float y2 = ys[i + 1];
            float x3 = (i + 2) < count ? xs[i + 2] : xs[i + 1];
            float y3 = (i + 2) < count ? ys[i + 2] : ys[i + 1];
            // Control points lie one sixth of the neighbour-to-neighbour span from the node: with
            // x0=0 and x2=100, c1x is x1 + 16.7.
            float c1x = x1 + (x2 - x0) / 6f;
            float c1y = y1 + (y2 - y0) / 6f;
            float c2x = x2 - (x3 - x1) / 6f;
            float c2y = y2 - (y3 - y1) / 6f;
            linePath.cubicTo(c1x, c1y, c2x, c2y, x2, y2);
        }
        return linePath;
    }

    private int peakIndex() {
        int idx = 0;
        // The strict comparison keeps the first index when several values tie for the maximum.
        for (int i = 1; i < values.length; i++) if (values[i] > values[idx]) idx = i;
        return idx;
    }

    private float maxOf(float[] v) {
        float m = 0f;
        for (float x : v) m = Math.max(m, x);
        return m;
    }

    private int withAlpha(int color, int alpha) {
        // Alpha is clamped to 0 to 255, and the original colour's own alpha is replaced.
        return Color.argb(Math.max(0, Math.min(255, alpha)),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    private float dp(float value) {
        // Converts dp to pixels, for example 8 dp at density 2.625 gives 21 px.
        return value * getResources().getDisplayMetrics().density;
    }
}
