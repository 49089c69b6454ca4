/*
 * Robolectric tests of ThemeActivity through its views. They cover the start screen's content and
 * what the apply tap does with and without the keyboard app present. They also cover where the
 * hint finger points as the "apply_kb" and "apply_wallpaper" flags change, the wallpaper button,
 * and how the typing preview follows visibility and the activity lifecycle. Each test opens the
 * activity through open, which blocks until the background blur is loaded.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.core.util.AppUtils;

import com.ikeyboard.theme.galaxy.note_10.R;
import com.bralerix.plugin.Wait;
import com.bralerix.plugin.view.PreviewThemeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    /**
     * The store in which the tests check and set the "apply_kb" and "apply_wallpaper" flags.
     */
    private SharedPreferences prefs;
    private String keyboardPackage;
    private ActivityController<ThemeActivity> controller;
    private ThemeActivity activity;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        keyboardPackage = AppUtils.getKeyboardPackage(RuntimeEnvironment.getApplication());
    }

    // Waits for the screenshot's blur, so that no image load is left running for the next test.
    private void open(String source) throws InterruptedException {
        // setup() runs through resume, so the preview is already running when open returns; a null
        // source leaves the extra null.
        controller = Robolectric.buildActivity(ThemeActivity.class, new Intent().putExtra("source", source)).setup();
        activity = controller.get();
        ImageView blur = activity.findViewById(R.id.iv_bg_blur);
        Wait.until(() -> blur.getDrawable() != null);
    }

    /**
     * Returns the id of the view that the finger is laid out below, or 0 when no BELOW rule is
     * set.
     */
    private int fingerAnchor() {
        View finger = activity.findViewById(R.id.finger);
        return ((RelativeLayout.LayoutParams) finger.getLayoutParams()).getRules()[RelativeLayout.BELOW];
    }

    private int typedAfter(long millis) {
        // Advances the main looper's clock so delayed posts due within millis run. It then counts
        // the characters in the preview's text field, the second child of rlPreview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ViewGroup preview = activity.findViewById(R.id.rlPreview);
        return ((TextView) preview.getChildAt(1)).length();
    }

    @Test
    public void opensWithContentAndBlurredBackground() throws Exception {
        open(null);
        assertNotNull(((ImageView) activity.findViewById(R.id.keyboard_screenshot)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.ic_icon)).getDrawable());
        assertEquals(activity.getString(R.string.cta), ((TextView) activity.findViewById(R.id.ctaBtn)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finger).getVisibility());
    }

    @Test
    public void applyStartsTheInstalledKeyboardWithThisTheme() throws Exception {
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = keyboardPackage;
        // Adds the keyboard's package to Robolectric's package manager, so the app sees the
        // keyboard as installed and applyTheme takes its launch branch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(keyboard);
        open(null);
        activity.findViewById(R.id.install).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(keyboardPackage, started.getPackage());
        assertEquals(activity.getPackageName(), started.getStringExtra("theme"));
        // The flag must be set once the launch has been made.
        assertTrue(prefs.getBoolean("apply_kb", false));
    }

    @Test
    public void applyWithoutTheKeyboardOpensItsStorePage() throws Exception {
        open(null);
        // A tap on the preview leads to the same apply step; with no keyboard package installed it
        // must open the store page and leave "apply_kb" unset.
        activity.findViewById(R.id.rlPreview).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + keyboardPackage, started.getDataString());
        assertFalse(prefs.getBoolean("apply_kb", false));
    }

    @Test
    public void fingerPointsAtTheNextButton() throws Exception {
        open(null);
        PreviewThemeView view = (PreviewThemeView) activity.findViewById(R.id.iv_bg_blur).getParent();
        // With neither flag set, the finger starts at the icon.
        assertEquals(R.id.ic_icon, fingerAnchor());

        prefs.edit().putBoolean("apply_kb", true).commit();
        // restartAnimation reads the flags again: with "apply_kb" set, the finger moves to the
        // install container.
        view.restartAnimation();
        assertEquals(R.id.install_container, fingerAnchor());

        prefs.edit().putBoolean("apply_wallpaper", true).commit();
        view.restartAnimation();
        assertEquals(R.id.ic_icon, fingerAnchor());
        // Both flags set send the finger back to the icon and reset "apply_wallpaper" to false;
        // the default of true in the read proves that the key was written as false, not removed.
        assertFalse(prefs.getBoolean("apply_wallpaper", true));

        // An empty description leaves the finger at the install container; a non-empty one moves
        // it to the description.
        view.setInstallDescription("");
        view.restartAnimation();
        assertEquals("an empty description stays hidden", R.id.install_container, fingerAnchor());
        view.setInstallDescription("Tap Apply");
        view.restartAnimation();
        assertEquals(R.id.description, fingerAnchor());

        // A fresh activity opened from "splash" starts at the icon even though "apply_kb" is still
        // true.
        open("splash");
        assertEquals(R.id.ic_icon, fingerAnchor());
        view = (PreviewThemeView) activity.findViewById(R.id.iv_bg_blur).getParent();
        // The view is detached and reattached, then restarted, and 2.5 s of animation are run.
        // This checks that the preview survives reattachment; the test passes if nothing throws.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        parent.addView(view);
        view.restartAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    @Test
    public void wallpaperButtonOpensWallpaperScreenWithSource() throws Exception {
        open("splash");
        activity.findViewById(R.id.setAsWallpaperTV).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("splash", started.getStringExtra("source"));
        // StatsLogger writes "action <action> <label>", so this match means logAction was called
        // with "set_wallpaper_button" and "set_click".
        assertTrue(ShadowLog.getLogsForTag("StatsLogger").stream().anyMatch(log -> log.msg.equals("action set_wallpaper_button set_click")));
    }

    @Test
    public void previewTypesPausesAndStops() throws Exception {
        open(null);
        PreviewThemeView view = (PreviewThemeView) activity.findViewById(R.id.iv_bg_blur).getParent();
        int typed = typedAfter(1000);
        // After one second some characters must already be typed.
        assertTrue(typed > 0);

        view.onPreviewHidden();
        // While the preview is hidden the count must not change.
        assertEquals(typed, typedAfter(1000));
        view.onPreviewShown();
        typed = typedAfter(1000);

        // pause reaches onPause, which stops the preview; resume restarts it, and typing must go
        // on from there.
        controller.pause();
        assertEquals(typed, typedAfter(1000));
        controller.resume();
        assertTrue(typedAfter(1000) > typed);
    }
}
