/*
 * Custom RelativeLayout showing an install screen for a keyboard theme. It holds a screenshot with
 * a blurred copy of it as the background, a logo, description and call-to-action text, an install
 * button, a set-as-wallpaper button and an optional animated keyboard preview inflated from a
 * ViewStub. The host fills the content through the setters and calls inflatePreview; the first
 * layout pass then starts the preview once, and the host drives it later through the stop, reset,
 * pause, resume and start methods. The attached flag, kept by window attach and detach, gates blur
 * results and wallpaper clicks so work finishing after detach leaves the view alone.
 */
package com.bralerix.plugin.view;

import base.common.ui.util.BitmapBlurrer;
import base.core.stats.StatsLogger;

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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewInstallView extends RelativeLayout{
    private View installContainer;
    private RelativeLayout previewLayout;
    /**
     * Set after the first onLayout so startPreview runs only once.
     */
    private boolean laidOut;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; read on the blur thread as well as
     * the main thread.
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
     * Passed to WallpaperActivity as the source extra.
     */
    private String source;

    public PreviewInstallView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }


    // Blurs the screenshot off the main thread and shows it as the background while attached.
    private void applyBlur(final Bitmap original){
        // A new single-thread executor per call; shutdown right after submitting lets the task
        // finish and the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the blur is caught below, leaving the background
                    // unchanged.
                    final Bitmap bitmap = BitmapBlurrer.blur(original,25);
                    if(attached){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread because the view may detach
                                // between posting and running.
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

    private void onWallpaperClicked(View view) {
        StatsLogger.logAction(App.getAppContext(), "set_wallpaper_button", "set_click");
        // isShown also requires every ancestor to be visible, so clicks on a hidden screen are
        // only logged.
        if (attached && isShown()) {
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), WallpaperActivity.class);
                intent.putExtra("source",source);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; a failed
                // start is ignored.
                getContext().getApplicationContext().startActivity(intent);
            }catch (Exception ignore){
            }
        }
    }

    // Centers the preview below the install container, scrolling when there is not enough room.
    private void updatePreviewOffset() {
        MarginLayoutParams mlp = (MarginLayoutParams) previewLayout.getLayoutParams();
        // Example: a view height of 1920 and a container bottom of 1200 give a top margin of 360.
        // A container bottom of 2000 gives -40, so the scroll view moves down by 80 and the margin
        // becomes 0.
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
        if(themePreview !=null){
            themePreview.stop();
        }
    }

    public void resetPreview() {
        if(themePreview!=null){
            // Stops before resetting, so the preview is idle when reset.
            themePreview.stop();
            themePreview.reset();
        }
    }

    public void inflatePreview(){
        // A ViewStub can be inflated only once, so the null check makes repeated calls do nothing.
        if(themePreview ==null){
            ViewStub themeStub = findViewById(R.id.theme_preview);
            View themeView = themeStub.inflate();
            themePreview = new KeyboardPreview(themeView);
        }
    }

    public void startPreview() {
        if(themePreview !=null){
            // The preview is prepared before the offset is set and started after; both steps are
            // skipped until inflatePreview has run.
            themePreview.prepare();
        }
        updatePreviewOffset();
        if (themePreview !=null) {
            themePreview.start();
        }
    }

    public void onPreviewHidden(){
        if(themePreview!=null){
            // Hiding pauses instead of stopping, and onPreviewShown resumes from the same point.
            themePreview.pause();
        }

    }

    public void onPreviewShown(){
        if(themePreview!=null){
            themePreview.resume();
        }
    }

    public void resumePreview(){
        if(themePreview!=null){
            // Restarts with start, not resume, and unlike startPreview it neither prepares the
            // preview nor moves it.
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
        // An empty listener makes this view consume taps so they don't reach views beneath it.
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
        // A null or empty description leaves the text and visibility as they were.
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
                        // The blur is skipped if the load finishes after detach.
                        if(attached){
                            applyBlur(bitmap);
                        }
                        // Returning false lets Glide still put the bitmap into the screenshot
                        // view; the blur only adds the background.
                        return false;
                    }
                }).into(keyboardScreenshotView);
    }

    public void setKeyboardScreenshotRes(int res){
        // Same flow as setKeyboardScreenshotImageUrl, loading a drawable resource instead of a
        // URL.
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
        // A null listener is ignored, so this cannot clear an existing listener.
        if(listener==null){
            return;
        }
        if(installButton !=null){
            installButton.setOnClickListener(listener);
        }
    }

    public void setSource(String source){
        this.source = source;
    }

    public void setLogo(String url) {
        // Padding is added only for logos loaded from a URL; setLogo(int) leaves padding
        // unchanged.
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        logoView.setPadding(padding,padding,padding,padding);
        Glide.with(getContext()).load(url).into(logoView);
    }

    public void setCta(String cta) {
        if(ctaButton !=null){
            ctaButton.setText(cta);
        }
    }
}
