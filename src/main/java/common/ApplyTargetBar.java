package common;

import android.view.View;
import android.widget.LinearLayout;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.PhotoEditorActivity;

/**
 * The All / Background / Foreground choice of a tool's top bar and the edit-foreground button:
 * show() reveals them and routes their taps to the editor's applyActionTo, hide() hides them.
 */
public class ApplyTargetBar {

    private static final int[] TARGET_IDS = {R.id.applyActionAll, R.id.applyActionBackground, R.id.applyActionForeground};
    private final LinearLayout topBar;
    private final View editForegroundButton;
    private final PhotoEditorActivity editor;
    private final View extraView;

    /** extraView: one more view shown and hidden with the bar, may be null. */
    public ApplyTargetBar(LinearLayout topBar, View editForegroundButton, PhotoEditorActivity editor, View extraView) {
        this.topBar = topBar;
        this.editForegroundButton = editForegroundButton;
        this.editor = editor;
        this.extraView = extraView;
    }

    public void show() {
        for (int id : TARGET_IDS) {
            topBar.findViewById(id).setOnClickListener(editor::applyActionTo);
        }
        editForegroundButton.setOnClickListener(editor::applyActionTo);
        setVisible(View.VISIBLE);
    }

    public void hide() {
        setVisible(View.GONE);
    }

    private void setVisible(int visibility) {
        topBar.setVisibility(visibility);
        editForegroundButton.setVisibility(visibility);
        if (extraView != null) extraView.setVisibility(visibility);
    }
}
