package app.obvelio;

import android.content.Context;

import java.util.List;

import app.assets.AppConfig;

/**
 * The spirals list: like the wings list, but each spiral has a back image (behind the cut-out) and
 * a front image (over it), both handed to the listener.
 */
public class BackgroundAdapter extends LocalBackgroundAdapter {
    public interface OnBackgroundSelectedListener extends OnPathSelectedListener {
    }

    public BackgroundAdapter(Context context, List items, OnBackgroundSelectedListener listener) {
        super(context, items, AppConfig.spiralThumbsFolder, new String[]{AppConfig.spiralBackFolder, AppConfig.spiralFrontFolder}, listener);
    }
}
