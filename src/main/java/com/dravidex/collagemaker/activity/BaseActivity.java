package com.dravidex.collagemaker.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Superclass of the app's screens: window set-up and one activity-result launcher, which the
 * screens and their dialogs reach as activityLauncher or resultLauncher.
 */
public class BaseActivity extends AppCompatActivity {
    public final ResultLauncher activityLauncher = new ResultLauncher(this);
    public final ResultLauncher resultLauncher = activityLauncher;

    /** Called before setContentView: no title bar, full screen, portrait. */
    public void applyWindowSettings() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setupWindow() {
        applyWindowSettings();
    }

    /** Starts an activity and hands its result to the callback given with that launch. */
    public static class ResultLauncher {
        public interface OnResult {
            void onResult(ActivityResult result);
        }

        private final ActivityResultLauncher<Intent> launcher;
        private OnResult pending;

        ResultLauncher(ComponentActivity activity) {
            launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                OnResult callback = pending;
                pending = null;
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        }

        public void launch(Intent intent, OnResult callback) {
            pending = callback;
            launcher.launch(intent);
        }
    }
}
