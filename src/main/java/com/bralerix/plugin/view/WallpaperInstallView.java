/*
 * Shows a keyboard preview over a blurred copy of itself, with an install button that a looping
 * finger animation keeps tapping with ripples. After inflation, the child views are looked up and
 * the theme wallpaper is written to a JPEG, which Glide loads into the screenshot; the loaded
 * bitmap is blurred on a worker thread and posted back as the background. The first layout pass
 * positions the preview and starts an endlessly repeating finger animator whose RippleListener
 * fires a ripple on each repeat. The attached flag, read from both the worker and UI threads,
 * gates every late UI update, and detaching cancels the animator and drops the listener.
 */
package com.bralerix.plugin.view;

import base.common.ui.util.BitmapBlurrer;
import app.graphics.common.util.BitmapFileSaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.galaxy.note_10.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperInstallView extends RelativeLayout {

    private ImageView backgroundBlur;
    private ImageView fingerView;
    private RippleTextView installButton;
    private TextView installDescription;
    private ImageView screenshotView;
    private RelativeLayout previewLayout;
    private ValueAnimator fingerAnimator;
    private boolean laidOut;
    private boolean attached;
    private RippleListener rippleListener;

    public WallpaperInstallView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * fingerAnimator must already exist; startFingerAnimation creates it first. Reusing an
     * existing listener only swaps its ripple view, so the animator never gets a second listener.
     */
    private void attachRippleListener(RippleTextView rippleTextView) {
        if (rippleListener != null) {
            rippleListener.setRippleView(rippleTextView);
        } else {
            rippleListener = new RippleListener(rippleTextView, fingerView);
            fingerAnimator.addListener(rippleListener);
        }
    }

    private void showBlurredBackground(final Bitmap bitmap) {
        // Each call gets its own single-thread executor, and shutdown lets the queued task finish
        // before the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blurred = BitmapBlurrer.blur(bitmap, 25);
                    // Checked again inside the posted runnable because the view may detach between
                    // the blur finishing and the post running; any blur failure leaves the
                    // background unset.
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    backgroundBlur.setImageBitmap(blurred);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
        executor.shutdown();
    }

    private ValueAnimator createFingerAnimator(View view, int distance, int animDuration) {
        // Moves the view diagonally up and left from 0 to -distance on both axes, jumping back
        // each cycle, so onAnimationRepeat fires once per loop.
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, -distance), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -distance));
        animator.setDuration(animDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    private int getWallpaperResId(Resources resources, String packageName) {
        try {
            // Looks the drawable up by name in the given package; getIdentifier returns 0 when it
            // is absent, which falls through to the bundled background.
            int resId = resources.getIdentifier("wallpaper", "drawable", packageName);
            if (resId != 0) {
                return resId;
            }
        } catch (Exception e) {
        }
        return R.drawable.keyboard_background;
    }

    /**
     * Decodes and writes on the calling thread, which is the UI thread when reached from
     * onFinishInflate, and returns null if there is no external storage, saving fails or anything
     * throws.
     */
    private File saveWallpaperFile(Context context) {
        try {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return null;
            }
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            Bitmap wallpaper = BitmapFactory.decodeResource(resources, getWallpaperResId(resources, packageName));
            File file = new File(externalFilesDir, "wallpaper.jpg");
            if (BitmapFileSaver.save(wallpaper, file)) {
                return file;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void startFingerAnimation() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.description);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) installButton.getLayoutParams();
        // Needs a measured width, so this only runs after layout; a 1080-pixel-wide view puts the
        // finger 810 pixels in, level with half the button's layout-param height below its top
        // margin.
        layoutParams.setMargins((getWidth() * 3) / 4, marginLayoutParams.topMargin + (marginLayoutParams.height / 2), 0, 0);
        fingerView.setLayoutParams(layoutParams);
        // Scales the travel to screen height with integer division, e.g. 1920 × 8 / 1080 = 14
        // pixels.
        int distance = getResources().getDisplayMetrics().heightPixels * 8 / 1080;
        fingerView.setVisibility(View.VISIBLE);
        // The animator is created and started only once; later calls just re-bind the listener,
        // for instance after detaching cleared it, and leave starting to restartFingerAnimation.
        if (fingerAnimator == null) {
            fingerAnimator = createFingerAnimator(fingerView, distance, 1000);
            attachRippleListener(installButton);
            fingerAnimator.start();
            return;
        }
        attachRippleListener(installButton);
    }

    private void positionPreview() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) previewLayout.getLayoutParams();
        // Half the space left below the button, e.g. height 1800 and button bottom 1400 give a
        // 200-pixel top margin.
        int offset = (getHeight() - installButton.getBottom()) / 2;
        if (offset < 0) {
            // When the button overflows the view, the scroll view scrolls by the overflow (height
            // 1600 and bottom 1800 scroll by 200) and the margin is clamped to 0.
            findViewById(R.id.scrollView).scrollTo(0, installButton.getBottom() - getHeight());
            offset = 0;
        }
        layoutParams.topMargin = offset;
        previewLayout.setLayoutParams(layoutParams);
    }

    public void stopFingerAnimation() {
        // Null before the first layout pass has created the animator.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    public void layoutViews() {
        positionPreview();
        startFingerAnimation();
    }

    public void pauseAnimation() {
        stopFingerAnimation();
    }

    public void resumeAnimation() {
        restartFingerAnimation();
    }

    public void loadScreenshot() {
        // A null file from saveWallpaperFile is passed to Glide as is; the blur only runs on a
        // successful load while attached.
        Glide.with(getContext()).load(saveWallpaperFile(getContext())).asBitmap().listener(new RequestListener<File, Bitmap>() {
            @Override
            public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (attached) {
                    showBlurredBackground(bitmap);
                }
                return false;
            }
        }).into(screenshotView);
    }

    public void restartFingerAnimation() {
        // Called first so the animator and its listener exist; cancel then start replays from zero
        // offset even if it was already running.
        startFingerAnimation();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Unregisters the listener and drops its view references; the next startFingerAnimation
        // builds a new listener.
        if (rippleListener != null) {
            // rippleListener is only created after fingerAnimator, so the animator is non-null
            // here.
            fingerAnimator.removeListener(rippleListener);
            rippleListener.setFingerView(null);
            rippleListener.setRippleView(null);
            rippleListener = null;
        }
        if (fingerView != null) {
            // clearAnimation covers view animations only; the property animator still needs its
            // own cancel below.
            fingerView.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All children must be found before loadScreenshot, which loads into screenshotView.
        backgroundBlur = findViewById(R.id.iv_bg_blur);
        installDescription = findViewById(R.id.description);
        screenshotView = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        previewLayout = findViewById(R.id.rlPreview);
        fingerView = findViewById(R.id.finger);
        loadScreenshot();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag limits this to the first layout pass; layoutViews changes layout params, and
        // repeating it on every later layout would keep restarting the positioning.
        if (!laidOut) {
            layoutViews();
            laidOut = true;
        }
    }

    public void setInstallDescription(CharSequence description) {
        // Null or empty text is ignored, and a description is only ever shown, never hidden again.
        if (installDescription != null && !TextUtils.isEmpty(description)) {
            installDescription.setText(description);
            installDescription.setVisibility(View.VISIBLE);
        }
    }

    public void setOnInstallListener(OnClickListener listener) {
        // A null listener is ignored, so an existing click listener cannot be cleared through this
        // method.
        if (listener != null) {
            if (installButton != null) {
                installButton.setOnClickListener(listener);
            }
        }
    }

    public void setOnPreviewInstallListener(OnClickListener listener) {
        if (listener != null) {
            if (previewLayout != null) {
                previewLayout.setOnClickListener(listener);
            }
        }
    }

    /**
     * Static, so it holds only the two views passed in, which detaching sets to null.
     */
    public static class RippleListener extends AnimatorListenerAdapter {
        RippleTextView rippleView;
        ImageView fingerView;

        public RippleListener(RippleTextView rippleTextView, ImageView imageView) {
            rippleView = rippleTextView;
            fingerView = imageView;
        }

        public void setFingerView(ImageView imageView) {
            fingerView = imageView;
        }

        public void setRippleView(RippleTextView rippleTextView) {
            // Clears any ripple on the old view before switching, so passing null on detach also
            // clears it.
            if (rippleView != null) {
                rippleView.clearRipple();
            }
            rippleView = rippleTextView;
        }

        // Each repeat of the finger animation starts a ripple where the finger sits on the button.
        @Override
        public void onAnimationRepeat(Animator animator) {
            // Uses laid-out positions without translation, so each ripple lands at the finger's
            // resting spot, e.g. finger left 810 and button left 40 give x 770.
            rippleView.showRipple(fingerView.getLeft() - rippleView.getLeft(), fingerView.getTop() - rippleView.getTop());
        }
    }
}
