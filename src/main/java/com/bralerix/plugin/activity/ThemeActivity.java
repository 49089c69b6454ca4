/*
 * Shows the theme preview and turns both of its install taps into one apply step. onCreate builds
 * the view and wires the listeners. Pause stops the preview and resume restarts it. applyTheme
 * either launches the keyboard app with this package's name as the "theme" extra and records
 * "apply_kb", or sends the user to the keyboard's store page.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import base.core.util.AppUtils;

import com.ikeyboard.theme.galaxy.note_10.R;
import com.bralerix.plugin.manager.ThemeSync;
import com.bralerix.plugin.view.PreviewThemeView;

import store.data.prefs.util.PrefsUtils;

/**
 * The launcher screen: the theme's preview, with buttons to apply it to the keyboard app and to
 * set its wallpaper.
 */
public class ThemeActivity extends Activity {
    private PreviewThemeView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's root is the PreviewThemeView itself, so the inflated view is cast and used
        // directly as the content, with no parent passed.
        previewView = (PreviewThemeView) getLayoutInflater().inflate(R.layout.activity_theme, null);
        setContentView(previewView);
        previewView.inflatePreview();
        previewView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
        // A missing "source" extra is passed on as null.
        previewView.setSource(getIntent().getStringExtra("source"));
        previewView.setOnInstallListener(view -> applyTheme());
        previewView.setOnPreviewInstallListener(view -> applyTheme());
    }

    // Starts the keyboard app with this theme, or opens its store page when it is not installed.
    private void applyTheme() {
        String keyboardPackage = AppUtils.getKeyboardPackage(this);
        if (ThemeSync.isKeyboardInstalled(this)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(keyboardPackage);
            intent.putExtra("theme", getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Written only after startActivity returns, so a launch that throws leaves "apply_kb"
            // unset.
            PrefsUtils.putBoolean(this, "apply_kb", true);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + keyboardPackage)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        previewView.stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        previewView.restartAnimation();
    }
}
