/*
 * Supplies the showcase's look: fixed spacing, radius, elevation, motion and type scales, a
 * Palette that derives its extra colors from a few base colors, and drawables, views and touch and
 * entry animations built from that palette. Callers create one Palette and pass it to every
 * factory, drawable and view. Each drawable reads the palette again on every draw, and the shared
 * helpers withAlpha, mix, contrastText and dp supply all derived colors and pixel sizes. Animation
 * helpers check reducedMotion first, so turning animations off in system settings skips the
 * stagger entry and the skeleton shimmer.
 */
package com.sysalor.showcase;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

final class PremiumDesignSystem {
    /**
     * Spacing steps in dp; callers convert them with dp() before use, as PremiumCard does for its
     * padding with MD.
     */
    static final class Space {
        static final int XXS = 4;
        static final int XS = 8;
        static final int SM = 12;
        static final int MD = 16;
        static final int LG = 24;
        static final int XL = 32;
        static final int XXL = 40;
    }

    /**
     * Corner radii in dp; the drawables multiply them by display density when they draw.
     */
    static final class Radius {
        static final int XS = 12;
        static final int SM = 16;
        static final int MD = 20;
        static final int LG = 24;
        static final int XL = 30;
        static final int FULL = 999;
    }

    /**
     * Elevations in dp; PremiumCard uses PREMIUM for showcase cards and CARD for all others.
     */
    static final class Elevation {
        static final int CARD = 3;
        static final int PREMIUM = 12;
        static final int FLOATING = 8;
    }

    /**
     * Durations in milliseconds; STAGGER is the extra delay per child in staggerChildren and
     * SPLASH is the length of one skeleton shimmer sweep.
     */
    static final class Motion {
        static final int PRESS = 90;
        static final int RELEASE = 180;
        static final int PAGE = 320;
        static final int MODAL = 360;
        static final int STAGGER = 42;
        static final int SPLASH = 1_100;
    }

    static final class Type {
        static final int DISPLAY = 28;
        static final int TITLE = 20;
        static final int EMPHASIS = 15;
        static final int BODY = 13;
        static final int CAPTION = 11;
    }

    /**
     * Immutable color set; the nine values given to the constructor are stored as they are and the
     * other five are computed from them once.
     */
    static final class Palette {
        final int background;
        final int surface;
        final int surfaceHigh;
        final int foreground;
        final int muted;
        final int accent;
        final int onAccent;
        final int secondary;
        final int valueGold;
        final int onValue;
        final int success;
        final int danger;
        final int scrim;
        final boolean light;

        Palette(
            int background,
            int surface,
            int surfaceHigh,
            int foreground,
            int muted,
            int accent,
            int secondary,
            int valueGold,
            boolean light
        ) {
            this.background = background;
            this.surface = surface;
            this.surfaceHigh = surfaceHigh;
            this.foreground = foreground;
            this.muted = muted;
            this.accent = accent;
            // onAccent and onValue come from contrastText, so text drawn on accent or gold fills
            // is near-black when the fill is bright and white when it is dark.
            onAccent = contrastText(accent);
            this.secondary = secondary;
            this.valueGold = valueGold;
            onValue = contrastText(valueGold);
            this.light = light;
            // The scrim is black at alpha 92 (about 36%) in light mode and 154 (about 60%) in dark
            // mode.
            scrim = withAlpha(Color.BLACK, light ? 92 : 154);
            // success moves 58% of the way from the accent toward a fixed green, so it keeps a
            // little of the accent hue.
            success = mix(accent, light ? Color.rgb(25, 112, 80) : Color.rgb(102, 226, 178), 0.58f);
            danger = light ? Color.rgb(176, 55, 64) : Color.rgb(255, 132, 142);
        }
    }

    private PremiumDesignSystem() {}

    static Drawable ambientBackground(Palette palette) {
        return new AmbientDrawable(palette);
    }

    static Drawable surface(Palette palette, float radiusDp, boolean elevated) {
        return new SurfaceDrawable(palette, radiusDp, elevated);
    }

    static Drawable inputSurface(Palette palette, float radiusDp) {
        // Diagonal two-stop fill, more opaque in light mode (alpha 244 and 250) than in dark mode
        // (210 and 228).
        GradientDrawable drawable = new GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            new int[]{
                withAlpha(palette.surfaceHigh, palette.light ? 244 : 210),
                withAlpha(palette.surface, palette.light ? 250 : 228)
            }
        );
        // The radius uses the system display density, not the density of any particular view's
        // context.
        drawable.setCornerRadius(radiusDp * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }

    static Drawable premiumAction(Palette palette, float radiusDp) {
        // Goes from the pure accent to a color 62% of the way from the accent toward the secondary
        // color.
        GradientDrawable drawable = new GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            new int[]{
                palette.accent,
                mix(palette.accent, palette.secondary, 0.62f)
            }
        );
        drawable.setCornerRadius(radiusDp * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * Replaces the view's foreground with a ripple and its touch listener with a press-scale
     * animation; a null view is ignored.
     */
    static void press(View view, Palette palette) {
        if (view == null) return;
        // The mask only shapes the ripple, so its opaque white fill clips the ripple to a rounded
        // rectangle of Radius.MD.
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(Color.WHITE);
        mask.setCornerRadius(dp(view.getContext(), Radius.MD));
        view.setForeground(new RippleDrawable(
            ColorStateList.valueOf(withAlpha(palette.foreground, 22)),
            null,
            mask
        ));
        view.setOnTouchListener((touched, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Canceling first stops a running press or release animation from fighting the new
                // one when down and up come quickly.
                touched.animate().cancel();
                touched.animate()
                    .alpha(0.91f)
                    .scaleX(0.98f)
                    .scaleY(0.98f)
                    .setDuration(Motion.PRESS)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touched.animate().cancel();
                touched.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(Motion.RELEASE)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
                // On release, run the Runnable stored under FEEDBACK_TAG, if any.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The callback runs as the release animation starts, before it ends; a tag
                    // that is missing or not a Runnable is ignored.
                    Object action = touched.getTag(FEEDBACK_TAG);
                    if (action instanceof Runnable) ((Runnable) action).run();
                }
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling, such
            // as clicks and the ripple, still receives it.
            return false;
        });
    }

    /**
     * Key used with setTag and getTag to attach the release callback that press() runs.
     */
    static final int FEEDBACK_TAG = 2131429905;

    /**
     * Fades each direct child in from 12dp lower, each later child starting 42 ms after the one
     * before; null parents and reduced motion do nothing.
     */
    static void staggerChildren(ViewGroup parent) {
        if (parent == null || reducedMotion(parent.getContext())) return;
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            child.animate().cancel();
            // Every child is reset to invisible and lowered before animating, so each one starts
            // from the same pose even if it was shown before.
            child.setAlpha(0f);
            child.setTranslationY(dp(parent.getContext(), 12));
            // Delay is index times STAGGER; for example the fourth child (index 3) starts 126 ms
            // after the first.
            child.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(index * (long) Motion.STAGGER)
                .setDuration(Motion.PAGE)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        }
    }

    /**
     * True only when the global animator duration scale is exactly 0, which is how animations are
     * turned off in system settings.
     */
    static boolean reducedMotion(Context context) {
        try {
            return Settings.Global.getFloat(
                context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            ) == 0f;
        } catch (Exception ignored) {
            // If the setting cannot be read, motion counts as allowed.
            return false;
        }
    }

    /**
     * Replaces the alpha of color and keeps its RGB; alpha is clamped to 0..255, so 300 becomes
     * 255 and -5 becomes 0.
     */
    static int withAlpha(int color, int alpha) {
        return Color.argb(
            Math.max(0, Math.min(255, alpha)),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        );
    }

    /**
     * Blends each channel linearly and returns an opaque color; for example, red 40 mixed with red
     * 240 at 0.25 gives 40 + 200 × 0.25 = 90.
     */
    static int mix(int first, int second, float amount) {
        float ratio = Math.max(0f, Math.min(1f, amount));
        return Color.rgb(
            Math.round(Color.red(first) + (Color.red(second) - Color.red(first)) * ratio),
            Math.round(Color.green(first) + (Color.green(second) - Color.green(first)) * ratio),
            Math.round(Color.blue(first) + (Color.blue(second) - Color.blue(first)) * ratio)
        );
    }

    /**
     * Weighted luma in 0..1; white gives 1.0 and returns the near-black, while pure blue gives
     * 0.114 and returns white.
     */
    static int contrastText(int color) {
        double luminance = (Color.red(color) * 0.299 + Color.green(color) * 0.587
            + Color.blue(color) * 0.114) / 255d;
        return luminance > 0.62 ? Color.rgb(22, 23, 28) : Color.WHITE;
    }

    /**
     * Rounds to the nearest pixel; 12dp at density 2.625 is 31.5, which rounds to 32.
     */
    private static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Loading placeholder that draws a rounded bar with a light band sweeping left to right,
     * repeating while the view is attached.
     */
    static final class SmartSkeleton extends View {
        private final Palette palette;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private final Matrix shaderMatrix = new Matrix();
        private LinearGradient shimmer;
        /**
         * Ranges from -1 to 1 as the animation runs and stays at -1 when there is no animator.
         */
        private float phase = -1f;
        private final ValueAnimator animator;

        SmartSkeleton(Context context, Palette palette) {
            super(context);
            this.palette = palette;
            // The view is only a placeholder, so accessibility services skip it.
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            // With reduced motion there is no animator, and the bar keeps drawing the band at
            // phase -1.
            if (reducedMotion(context)) {
                animator = null;
                return;
            }
            animator = ValueAnimator.ofFloat(-1f, 1f);
            animator.setDuration(Motion.SPLASH);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new DecelerateInterpolator());
            // Each animation frame stores the new phase and requests a redraw, so onDraw moves the
            // band.
            animator.addUpdateListener(value -> {
                phase = (float) value.getAnimatedValue();
                invalidate();
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Starts the endless animator only when attached; the isStarted check avoids
            // restarting one that is already running.
            if (animator != null && !animator.isStarted()) animator.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Canceling on detach stops the infinite animator from invalidating a view that is off
            // screen; it starts again on reattach.
            if (animator != null) animator.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            bounds.set(0, 0, getWidth(), getHeight());
            // Builds the shader here if a draw happens before onSizeChanged has supplied a width.
            if (shimmer == null) rebuildShader(getWidth());
            // The band's center moves from -0.25 to 1.25 of the width; at width 400, phase -1
            // gives -100, phase 0 gives 200 and phase 1 gives 500.
            shaderMatrix.setTranslate(getWidth() * (0.5f + phase * 0.75f), 0f);
            shimmer.setLocalMatrix(shaderMatrix);
            paint.setShader(shimmer);
            canvas.drawRoundRect(bounds, dp(getContext(), Radius.SM), dp(getContext(), Radius.SM), paint);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            rebuildShader(width);
        }

        private void rebuildShader(int width) {
            // The gradient runs 45% of the width to each side of its center, and the width is at
            // least 1 so the span is never zero; width 400 gives -180..180.
            float span = Math.max(1, width) * 0.45f;
            int base = mix(palette.surfaceHigh, palette.foreground, palette.light ? 0.035f : 0.055f);
            int center = withAlpha(palette.foreground, palette.light ? 38 : 28);
            shimmer = new LinearGradient(
                -span,
                0f,
                span,
                0f,
                new int[]{base, center, base},
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP
            );
        }
    }

    /**
     * Vertical card with MD padding; showcase cards get the elevated surface and the higher
     * elevation.
     */
    static final class PremiumCard extends LinearLayout {
        PremiumCard(Context context, Palette palette, boolean showcase) {
            super(context);
            setOrientation(VERTICAL);
            int padding = dp(context, Space.MD);
            setPadding(padding, padding, padding, padding);
            setBackground(surface(palette, Radius.MD, showcase));
            // setElevation takes pixels, so the dp value is converted first.
            setElevation(dp(context, showcase ? Elevation.PREMIUM : Elevation.CARD));
            // Children are not clipped to the rounded outline, but the outline still shapes the
            // shadow.
            setClipToOutline(false);
        }
    }

    /**
     * Rounded panel fill with a thin gradient edge; the elevated flag switches from a soft top
     * sheen to a full colored rim.
     */
    private static final class SurfaceDrawable extends Drawable {
        private final Palette palette;
        private final float radiusDp;
        private final boolean elevated;
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);

        SurfaceDrawable(Palette palette, float radiusDp, boolean elevated) {
            this.palette = palette;
            this.radiusDp = radiusDp;
            this.elevated = elevated;
            highlight.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect source = getBounds();
            // Gradients are rebuilt on every draw from the current bounds, so size changes take
            // effect without onBoundsChange.
            RectF rect = new RectF(source);
            float radius = toPixels(radiusDp);
            // The top is tinted toward the foreground and the bottom toward the background, more
            // strongly in dark mode (4.5% and 18%) than in light mode (1.8% and 3.5%).
            int top = mix(palette.surface, palette.foreground, palette.light ? 0.018f : 0.045f);
            int bottom = mix(palette.surface, palette.background, palette.light ? 0.035f : 0.18f);
            fill.setShader(new LinearGradient(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom,
                new int[]{
                    withAlpha(top, palette.light ? 250 : 224),
                    withAlpha(bottom, palette.light ? 246 : 208)
                },
                null,
                Shader.TileMode.CLAMP
            ));
            canvas.drawRoundRect(rect, radius, radius, fill);

            if (elevated) {
                // The stroke rectangle is inset by the stroke width so the rim stays inside the
                // drawable's bounds.
                RectF stroke = new RectF(rect.left + 1.5f, rect.top + 1.5f, rect.right - 1.5f, rect.bottom - 1.5f);
                highlight.setStrokeWidth(1.5f);
                highlight.setShader(new LinearGradient(
                    rect.left,
                    rect.top,
                    rect.right,
                    rect.bottom,
                    new int[]{
                        withAlpha(palette.valueGold, 150),
                        withAlpha(palette.foreground, 38),
                        withAlpha(palette.accent, 116),
                        withAlpha(palette.valueGold, 72)
                    },
                    null,
                    Shader.TileMode.CLAMP
                ));
                canvas.drawRoundRect(stroke, radius, radius, highlight);
            } else {
                // Non-elevated panels get a 1px sheen that fades to transparent by 38% of the
                // height, so only the top edge shows.
                highlight.setStrokeWidth(1f);
                highlight.setShader(new LinearGradient(
                    rect.left,
                    rect.top,
                    rect.left,
                    rect.top + rect.height() * 0.38f,
                    new int[]{
                        withAlpha(palette.foreground, palette.light ? 28 : 22),
                        Color.TRANSPARENT
                    },
                    null,
                    Shader.TileMode.CLAMP
                ));
                RectF stroke = new RectF(rect.left + 1f, rect.top + 1f, rect.right - 1f, rect.bottom - 1f);
                canvas.drawRoundRect(stroke, radius, radius, highlight);
            }
        }

        /**
         * Uses the system display density, as inputSurface and premiumAction do.
         */
        private float toPixels(float value) {
            return value * Resources.getSystem().getDisplayMetrics().density;
        }

        /**
         * Alpha and color filter set on this drawable are ignored; fades must be applied to the
         * view that holds it.
         */
        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter colorFilter) {}

        @Override
        public int getOpacity() {
            // Translucent because both fill stops carry alpha below 255.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void getOutline(Outline outline) {
            // The outline gives the view's shadow its rounded shape, and alpha 0.94 slightly
            // lightens that shadow.
            outline.setRoundRect(getBounds(), radiusDp * Resources.getSystem().getDisplayMetrics().density);
            outline.setAlpha(0.94f);
        }
    }

    /**
     * Full-screen backdrop painted in four layers over the same bounds, each one blended on top of
     * the last.
     */
    private static final class AmbientDrawable extends Drawable {
        private final Palette palette;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        AmbientDrawable(Palette palette) {
            this.palette = palette;
        }

        @Override
        public void draw(Canvas canvas) {
            RectF bounds = new RectF(getBounds());
            // Diagonal base that is brightest at 58% along its length, where it is 45% of the way
            // toward the surface color.
            paint.setShader(new LinearGradient(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom,
                new int[]{
                    palette.background,
                    mix(palette.background, palette.surface, 0.45f),
                    palette.background
                },
                new float[]{0f, 0.58f, 1f},
                Shader.TileMode.CLAMP
            ));
            canvas.drawRect(bounds, paint);

            // Glow radius is 72% of the longer side; bounds of 1080×2400 give 1728.
            float glowRadius = Math.max(bounds.width(), bounds.height()) * 0.72f;
            // Accent glow centered near the top right, at 88% of the right edge and 12% of the
            // height.
            paint.setShader(new RadialGradient(
                bounds.right * 0.88f,
                bounds.top + bounds.height() * 0.12f,
                glowRadius,
                new int[]{withAlpha(palette.accent, palette.light ? 22 : 26), Color.TRANSPARENT},
                new float[]{0f, 1f},
                Shader.TileMode.CLAMP
            ));
            canvas.drawRect(bounds, paint);

            // Weaker secondary glow near the bottom left, with 80% of the accent glow's radius.
            paint.setShader(new RadialGradient(
                bounds.left + bounds.width() * 0.06f,
                bounds.bottom * 0.92f,
                glowRadius * 0.8f,
                new int[]{withAlpha(palette.secondary, palette.light ? 14 : 18), Color.TRANSPARENT},
                new float[]{0f, 1f},
                Shader.TileMode.CLAMP
            ));
            canvas.drawRect(bounds, paint);

            // Veil over the top 78% that darkens the glows near the top in dark mode; in light
            // mode it starts at alpha 0 and has no visible effect.
            paint.setShader(new LinearGradient(
                bounds.left,
                bounds.top,
                bounds.left,
                bounds.bottom,
                new int[]{withAlpha(palette.background, palette.light ? 0 : 190), Color.TRANSPARENT},
                new float[]{0f, 0.78f},
                Shader.TileMode.CLAMP
            ));
            canvas.drawRect(bounds, paint);
        }

        @Override
        public void setAlpha(int alpha) {}

        @Override
        public void setColorFilter(ColorFilter colorFilter) {}

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
