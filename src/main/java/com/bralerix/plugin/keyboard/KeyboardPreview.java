package com.bralerix.plugin.keyboard;

import android.view.View;
import android.widget.TextView;

import com.ikeyboard.theme.galaxy.note_10.R;

/**
 * A live preview of the keyboard typing a sample text, one character at a time, in the view that
 * the theme_preview stub inflates. When the text is complete it starts over after a pause.
 */
public class KeyboardPreview {
    private static final int TYPE_DELAY_MS = 150;
    private static final int LOOP_DELAY_MS = 1500;

    private final TextView textView;
    private final CharSequence sample;
    private int typed;
    private boolean started;
    private boolean paused;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            if (typed >= sample.length()) {
                typed = 0;
            } else {
                typed++;
            }
            textView.setText(sample.subSequence(0, typed));
            schedule();
        }
    };

    public KeyboardPreview(View view) {
        textView = (TextView) view;
        sample = view.getResources().getText(R.string.preview_text);
    }

    private void schedule() {
        textView.postDelayed(typeNext, typed >= sample.length() ? LOOP_DELAY_MS : TYPE_DELAY_MS);
    }

    private void cancel() {
        textView.removeCallbacks(typeNext);
    }

    // Stops whatever runs and empties the text field.
    public void prepare() {
        stop();
        reset();
    }

    // Types from where the text stands.
    public void start() {
        cancel();
        started = true;
        paused = false;
        schedule();
    }

    public void pause() {
        cancel();
        paused = true;
    }

    public void resume() {
        if (started && paused) {
            paused = false;
            schedule();
        }
    }

    public void stop() {
        cancel();
        started = false;
    }

    public void reset() {
        typed = 0;
        textView.setText("");
    }

    // Stops typing; the preview keeps its view, so a reattached screen can start it again.
    public void release() {
        stop();
    }
}
