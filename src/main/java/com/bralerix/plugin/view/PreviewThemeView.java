/*
 * Custom RelativeLayout with the same install screen as PreviewInstallView, plus an animated
 * finger hint that points at the button the user should tap next. updateFingerPosition picks the
 * install or wallpaper button from the description, the source and two PrefsUtils flags. It places
 * the finger beside that button and starts a looping animator whose FingerAnimatorListener draws a
 * ripple on it at each repeat. Placement runs from the first layout pass through startPreview,
 * after a wallpaper click and from restartAnimation. Detaching removes the listener and cancels
 * the animator; the animator itself is started only when first created or by restartAnimation.
 */
package com.bralerix.plugin.view;

import base.common.ui.util.BitmapBlurrer;
import base.core.stats.StatsLogger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.galaxy.note_10.R;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.keyboard.KeyboardPreview;
import com.bralerix.plugin.manager.App;

import store.data.prefs.util.PrefsUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewThemeView extends RelativeLayout{

    private View installContainer;
    private RelativeLayout previewLayout;
    /**
     * Set after the first onLayout so startPreview, and with it the first finger placement, run
     * only once.
     */
    private boolean laidOut;
    private ImageView fingerView;
    /**
     * True between window attach and detach; also read on the blur thread.
     */
    private boolean attached;
    private ImageView blurBackground;
    private TextView installDescription;
    private ImageView keyboardScreenshotView;
    private RippleTextView installButton;
    private KeyboardPreview themePreview;
    private ImageView logoView;
    private TextView ctaButton;
    private RippleTextView wallpaperButton;
    /**
     * Created on the first updateFingerPosition and afterwards only cancelled or restarted, never
     * replaced.
     */
    private ValueAnimator fingerAnimator;
    private String source;
    /**
     * Null until the first finger placement and again after each detach.
     */
    private FingerAnimatorListener fingerListener;

    public PreviewThemeView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    /**
     * One listener is registered once and retargeted. setTarget clears the ripple on the previous
     * target before switching. After detach the listener is null, so a new one is built here.
     */
    private void attachFingerListener(RippleTextView target){
        if (fingerListener != null) {
            fingerListener.setTarget(target);
        } else {
            fingerListener = new FingerAnimatorListener(target,fingerView);
            fingerAnimator.addListener(fingerListener);
        }
    }

    // Blurs the screenshot off the main thread and shows it as the background while attached.
    private void applyBlur(final Bitmap original){
        // Each call gets its own single-thread executor, which shuts down once its one task is
        // done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = BitmapBlurrer.blur(original,25);
                    // Skips posting once detached; the main-thread check below covers a detach
                    // that happens after posting.
                    if(attached){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if(attached){
                                    blurBackground.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }catch (Exception e){
                }
            }
        });
        executor.shutdown();
    }

    // Moves the view diagonally up-left by the given distance, repeating forever.
    private ValueAnimator createFingerAnimator(View view,int heightPix,int duration) {
        // Example: with 14 pixels both translations go from 0 to -14, so each cycle the finger
        // moves 14 pixels left and 14 up, then jumps back on restart.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f,-heightPix);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f,-heightPix);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX,pvhY);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    private void onWallpaperClicked(View view) {
        StatsLogger.logAction(App.getAppContext(), "set_wallpaper_button", "set_click");
        if (attached && isShown()) {
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), WallpaperActivity.class);
                intent.putExtra("source",source);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().getApplicationContext().startActivity(intent);
            }catch (Exception ignore){
            }
            // Re-evaluates which button the finger points at after the wallpaper screen is opened.
            updateFingerPosition();
        }
    }

    // Places the finger hint next to the button the user should tap next and animates it.
    private void updateFingerPosition() {
        RippleTextView targetView;
        RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
        MarginLayoutParams mlp;
        // Order of choice: a visible description, a splash source or an unset apply_kb flag pick
        // the install button. An unset apply_wallpaper picks the wallpaper button. When both flags
        // are set, apply_wallpaper is cleared and the install button is picked.
        if(installDescription.getVisibility()==View.VISIBLE){
            targetView = installButton;
            mlp = (MarginLayoutParams) installButton.getLayoutParams();
            // addRule stores one anchor per verb, so each call replaces the previous BELOW anchor
            // instead of stacking.
            flp.addRule(RelativeLayout.BELOW,R.id.description);
        }else if("splash".equals(source)){
            targetView = installButton;
            mlp = (MarginLayoutParams) installButton.getLayoutParams();
            flp.addRule(RelativeLayout.BELOW,R.id.ic_icon);
        }else if (!PrefsUtils.getBoolean(App.getAppContext(), "apply_kb")) {
            targetView =installButton;
            mlp = (MarginLayoutParams) installButton.getLayoutParams();
            flp.addRule(RelativeLayout.BELOW,R.id.ic_icon);
        }else if(!PrefsUtils.getBoolean(App.getAppContext(), "apply_wallpaper")){
            targetView =wallpaperButton;
            mlp = (MarginLayoutParams) wallpaperButton.getLayoutParams();
            flp.addRule(RelativeLayout.BELOW, R.id.install_container);
        }else{
            // Clearing apply_wallpaper makes the next call point at the wallpaper button again
            // while apply_kb is still set.
            PrefsUtils.putBoolean(App.getAppContext(), "apply_wallpaper",false);
            targetView = installButton;
            mlp = (MarginLayoutParams) installButton.getLayoutParams();
            flp.addRule(RelativeLayout.BELOW,R.id.ic_icon);
        }

        // The finger sits three quarters across the view, e.g. 810 on a 1080-pixel width, and is
        // moved down by the target's top margin plus half its layout height.
        flp.setMargins(getWidth() * 3/4 , mlp.topMargin + mlp.height / 2, 0, 0);
        fingerView.setLayoutParams(flp);
        fingerView.setVisibility(VISIBLE);

        if (fingerAnimator == null) {
            // The travel distance scales with screen height: 1920 pixels give 1920 * 8 / 1080 = 14
            // after integer division.
            int heightPix = getResources().getDisplayMetrics().heightPixels * 8 / 1080;
            fingerAnimator = createFingerAnimator(fingerView, heightPix, 1000);
            // The listener is added before start so the first repeat already has a target.
            attachFingerListener(targetView);
            fingerAnimator.start();
        }else{
            // An existing animator is only retargeted here and not restarted, so after a detach it
            // stays cancelled until restartAnimation.
            attachFingerListener(targetView);
        }
    }

    // Centers the preview below the install container, scrolling when there is not enough room.
    private void updatePreviewOffset() {
        MarginLayoutParams mlp = (MarginLayoutParams) previewLayout.getLayoutParams();
        int offset = (getHeight() - installContainer.getBottom()) / 2;
        if (offset < 0) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installContainer.getBottom() - getHeight());
            offset = 0;
        }
        mlp.topMargin = offset;
        previewLayout.setLayoutParams(mlp);
    }

    public void stopPreview() {
        // Also cancels the finger loop, which startPreview does not restart once the animator
        // exists.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
        if(themePreview !=null){
            themePreview.stop();
        }
    }

    public void inflatePreview(){
        if(themePreview ==null){
            ViewStub themeStub = findViewById(R.id.theme_preview);
            View themeView = themeStub.inflate();
            // The null check keeps the stub from being looked up and inflated a second time.
            themePreview = new KeyboardPreview(themeView);
        }
    }

    public void startPreview() {
        if(themePreview !=null){
            themePreview.prepare();
        }
        updatePreviewOffset();
        // Finger placement needs the laid-out width, which is why this runs from onLayout.
        updateFingerPosition();
        if (themePreview !=null) {
            themePreview.start();
        }
    }

    public void onPreviewHidden(){
        if(themePreview!=null){
            themePreview.pause();
        }

    }

    public void onPreviewShown(){
        if(themePreview!=null){
            themePreview.resume();
        }
    }

    /**
     * Cancel then start restarts the finger loop from its first frame; the preview is started
     * without prepare.
     */
    public void restartAnimation() {
        updateFingerPosition();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
        if (themePreview != null) {
            themePreview.start();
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
        // Unregisters the listener, clears its view references and drops it. The animator is kept
        // but cancelled, and the next attachFingerListener builds a fresh listener.
        if(fingerListener!=null){
            // fingerAnimator is non-null here because a listener is only created after the
            // animator.
            fingerAnimator.removeListener(fingerListener);
            fingerListener.setFinger(null);
            fingerListener.setTarget(null);
            fingerListener = null;
        }
        if (fingerView != null) {
            // clearAnimation affects only view animations; the property animator is stopped by
            // cancel below.
            fingerView.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
        if (themePreview != null) {
            themePreview.stop();
            themePreview.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        blurBackground = findViewById(R.id.iv_bg_blur);
        installDescription = findViewById(R.id.description);
        keyboardScreenshotView = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);
        previewLayout = findViewById(R.id.rlPreview);
        logoView =  findViewById(R.id.ic_icon);
        ctaButton = findViewById(R.id.ctaBtn);
        fingerView = findViewById(R.id.finger);
        // The empty listener makes this view consume taps so they don't pass through.
        findViewById(R.id.blockView).setOnClickListener(v ->{});

        wallpaperButton = findViewById(R.id.setAsWallpaperTV);
        wallpaperButton.setOnClickListener(view -> onWallpaperClicked(view));
    }

    // The preview is started once, after the first layout pass.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            startPreview();
            laidOut = true;
        }
    }

    public void setCta(int resId) {
        if(ctaButton !=null){
            ctaButton.setText(resId);
        }
    }

    public void setInstallDescription(CharSequence description){
        // Making the description visible also makes the next updateFingerPosition point at the
        // install button below it.
        if(installDescription!=null&&!TextUtils.isEmpty(description)){
            installDescription.setText(description);
            installDescription.setVisibility(View.VISIBLE);
        }
    }

    public void setKeyboardScreenshotImageUrl(String url){
        Glide.with(getContext()).load(url).asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Only blurs when the load completes while attached; returning false lets
                        // Glide still show the bitmap.
                        if(attached){
                            applyBlur(bitmap);
                        }
                        return false;
                    }
                }).into(keyboardScreenshotView);
    }

    public void setKeyboardScreenshotRes(int res){
        // Same as the URL version but loads a drawable resource.
        Glide.with(getContext()).load(res).asBitmap()
                .listener(new RequestListener<Integer, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(attached){
                            applyBlur(bitmap);
                        }
                        return false;
                    }
                })
                .into(keyboardScreenshotView);
    }

    public void setLogo(int logo) {
        logoView.setImageResource(logo);
    }

    public void setOnInstallListener(OnClickListener listener) {
        // A null listener is ignored, so neither click listener can be cleared through these
        // setters.
        if(listener==null){
            return;
        }
        if(installButton !=null){
            installButton.setOnClickListener(listener);
        }
    }

    public void setOnPreviewInstallListener(OnClickListener listener) {
        // Taps on the preview area go to this listener.
        if(listener==null){
            return;
        }
        if(previewLayout !=null){
            previewLayout.setOnClickListener(listener);
        }
    }

    public void setSource(String source){
        // Read by updateFingerPosition, where "splash" targets the install button, and sent to
        // WallpaperActivity.
        this.source = source;
    }

    public void setLogo(String url) {
        // Padding is applied only for URL logos.
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        logoView.setPadding(padding,padding,padding,padding);
        Glide.with(getContext()).load(url).into(logoView);
    }

    public void setCta(String cta) {
        if(ctaButton !=null){
            ctaButton.setText(cta);
        }
    }

    // On every animation repeat, shows a ripple on the target at the finger's position.
    public static class FingerAnimatorListener extends AnimatorListenerAdapter {

        /**
         * Button that receives the ripple; set to null during detach after the listener is
         * removed.
         */
        RippleTextView target;
        ImageView finger;
        public FingerAnimatorListener(RippleTextView target, ImageView finger) {
            this.target = target;
            this.finger = finger;
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
            // The ripple point is the finger's offset from the button, using their left and top
            // edges in their parents' coordinates; e.g. finger left 810 and button left 100 give x
            // 710.
            target.showRipple(finger.getLeft()-target.getLeft(),finger.getTop()-target.getTop());
        }

        public void setFinger(ImageView finger){
            this.finger = finger;
        }

        public void setTarget(RippleTextView target){
            // Clears the ripple on the old button so only the current target shows one.
            if(this.target!=null){
                this.target.clearRipple();
            }
            this.target = target;
        }
    }

}
