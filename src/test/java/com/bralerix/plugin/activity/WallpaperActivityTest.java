/*
 * Robolectric tests of WallpaperActivity. They check that the screen shows its image and has
 * written wallpaper.jpg by the time the blurred background arrives. They check that its animation
 * survives the view being detached and reattached. They check that the install tap sets the system
 * wallpaper, stores "apply_wallpaper" and finishes the activity.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ikeyboard.theme.galaxy.note_10.R;
import com.bralerix.plugin.Wait;
import com.bralerix.plugin.view.WallpaperInstallView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    // Waits for the wallpaper's blur, so that no image load is left running for the next test.
    private WallpaperActivity open() throws InterruptedException {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, new Intent().putExtra("source", "splash")).setup().get();
        ImageView blur = activity.findViewById(R.id.iv_bg_blur);
        Wait.until(() -> blur.getDrawable() != null);
        return activity;
    }

    @Test
    public void opensWithTheSavedWallpaperAndBlurredBackground() throws Exception {
        WallpaperActivity activity = open();
        assertNotNull(((ImageView) activity.findViewById(R.id.keyboard_screenshot)).getDrawable());
        // The file must be in place before any tap, since setWallpaper reads it when install is
        // tapped.
        assertTrue(new File(activity.getExternalFilesDir(null), "wallpaper.jpg").length() > 0);

        WallpaperInstallView view = (WallpaperInstallView) activity.findViewById(R.id.iv_bg_blur).getParent();
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        // Removing the view and adding it back, then resuming and running 2.5 s of the main
        // looper, must not throw; nothing else is asserted.
        parent.addView(view);
        view.resumeAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    @Test
    public void installSetsTheWallpaperAndCloses() throws Exception {
        WallpaperActivity activity = open();
        WallpaperInstallView view = (WallpaperInstallView) activity.findViewById(R.id.iv_bg_blur).getParent();
        // Even with the view's install listener cleared, the tap on install must still set the
        // wallpaper.
        view.setOnInstallListener(null);
        activity.findViewById(R.id.install).performClick();

        // setStream without flags sets the system wallpaper, which the shadow keeps as a bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("apply_wallpaper", false));
        // finish() runs only after setStream has succeeded.
        assertTrue(activity.isFinishing());
    }
}
