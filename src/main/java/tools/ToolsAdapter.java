package tools;

import android.content.Context;
import android.graphics.Typeface;

import collage.tools.ToolAdapter;

/** ToolAdapter's photo editor list under the names that PhotoEditorActivity uses. */
public class ToolsAdapter extends ToolAdapter {

    public interface OnToolSelectedListener extends OnToolClickListener {
    }

    public ToolsAdapter(OnToolSelectedListener listener, Context context, Typeface typeface) {
        super(listener, context, typeface);
    }
}
