/*
 * Draws a white circle over the text that grows from a given point while fading out. showRipple
 * starts a ValueAnimator whose updates set the radius and the paint alpha and invalidate the view.
 * onDraw paints the circle while the radius is above zero. clearRipple cancels the animator and
 * zeroes the radius, so the next draw shows plain text.
 */
package com.bralerix.plugin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws a circle growing and fading out from a point, as a tap hint.
 */
public class RippleTextView extends TextView {
    /**
     * Starting alpha of the circle, half of fully opaque (128 of 255).
     */
    private static final int RIPPLE_ALPHA = 0x80;
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float rippleX;
    private float rippleY;
    private float rippleRadius;

    public RippleTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ripplePaint.setColor(Color.WHITE);
    }

    // Starts a ripple at x, y in this view's coordinates, replacing a running one.
    public void showRipple(int x, int y) {
        clearRipple();
        rippleX = x;
        rippleY = y;
        // The end radius is the view's larger side; before layout both sides are 0, so the radius
        // stays 0 and nothing is drawn.
        rippleAnimator = ValueAnimator.ofFloat(0f, Math.max(getWidth(), getHeight()));
        rippleAnimator.setDuration(600);
        rippleAnimator.addUpdateListener(animation -> {
            rippleRadius = (float) animation.getAnimatedValue();
            // Example: in a 400×200 view at animated fraction 0.5 the radius is 200 and the alpha
            // 128 × 0.5 = 64; at fraction 1 the alpha reaches 0.
            ripplePaint.setAlpha((int) (RIPPLE_ALPHA * (1 - animation.getAnimatedFraction())));
            invalidate();
        });
        rippleAnimator.start();
    }

    public void clearRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        rippleRadius = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also skips the circle after clearRipple has zeroed the radius.
        if (rippleRadius > 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
