/*
 * Shows the wallpaper preview. On either install tap, it streams wallpaper.jpg from the app's
 * external files directory into WallpaperManager. Success records "apply_wallpaper" and closes the
 * screen, and an IOException is only logged. Pause and resume stop and restart the view's
 * animation.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.util.Log;

import com.ikeyboard.theme.galaxy.note_10.R;
import com.bralerix.plugin.view.WallpaperInstallView;

import store.data.prefs.util.PrefsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the theme's wallpaper and sets it as the device wallpaper.
 */
public class WallpaperActivity extends Activity {
    private WallpaperInstallView installView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installView = (WallpaperInstallView) getLayoutInflater().inflate(R.layout.activity_wallpaper, null);
        setContentView(installView);
        installView.setOnInstallListener(view -> setWallpaper());
        installView.setOnPreviewInstallListener(view -> setWallpaper());
    }

    // Sets the picture that the view saved as the device wallpaper and closes the screen.
    private void setWallpaper() {
        // try-with-resources closes the stream whether or not setStream succeeds.
        try (InputStream in = new FileInputStream(new File(getExternalFilesDir(null), "wallpaper.jpg"))) {
            WallpaperManager.getInstance(this).setStream(in);
            PrefsUtils.putBoolean(this, "apply_wallpaper", true);
            // Reached only after setStream returns, so the flag and finish follow a successful
            // set.
            finish();
        } catch (IOException e) {
            // On failure the screen stays open and "apply_wallpaper" keeps its old value, so the
            // user can tap again.
            Log.w("WallpaperActivity", "wallpaper not set", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        installView.pauseAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        installView.resumeAnimation();
    }
}
