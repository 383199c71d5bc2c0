/*
 * A full-screen dialog that edits a TextInfo. The static show methods create it and display it,
 * onCreateView fills the input and colour list from the held info, colour picks update that info
 * live, and Done writes the typed text back before reporting. Cancel, back and an empty text all
 * end in the listener's onCancel, while Done with text ends in onDone. With no listener set,
 * nothing is reported.
 */
package text;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import brush.ColorAdapter;
import brush.OnColorSelectedListener;

/** Full-screen editor for a text and its colour; Done hands back a TextInfo, back or Cancel nothing. */
public class TextEditorFragment extends DialogFragment implements OnColorSelectedListener {

    public interface TextEditorListener {
        void onDone(TextInfo textInfo);

        void onCancel();
    }

    private static final String TAG = "TextEditorFragment";
    /**
     * The show(activity, textInfo) method replaces this default with a TextInfo built from the
     * caller's one.
     */
    private TextInfo textInfo = new TextInfo();
    private TextEditorListener listener;
    private EditText input;
    private TextView pointsView;
    /**
     * This is kept so that points set before the view exists are shown once onCreateView runs.
     */
    private int points;

    public static TextEditorFragment show(AppCompatActivity activity) {
        return show(activity, new TextInfo());
    }

    /** Opens the editor on a copy of textInfo. */
    public static TextEditorFragment show(AppCompatActivity activity, TextInfo textInfo) {
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.textInfo = new TextInfo(textInfo);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setTextEditorListener(TextEditorListener listener) {
        this.listener = listener;
    }

    /** Shows the user's reward points. */
    public void updatePoints(int points) {
        this.points = points;
        // Before onCreateView, pointsView is null, so only the field is stored and onCreateView
        // sets the text later.
        if (pointsView != null) pointsView.setText(getString(R.string.text_points, points));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate because it has to run before the dialog is created.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_editor_layout, container, false);
        input = view.findViewById(R.id.textInput);
        input.setText(textInfo.text);
        input.setTextColor(textInfo.textColor);
        pointsView = view.findViewById(R.id.textPoints);
        updatePoints(points);
        RecyclerView colors = view.findViewById(R.id.rvTextColor);
        colors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colors.setAdapter(new ColorAdapter(getContext(), this, false));
        view.findViewById(R.id.textDone).setOnClickListener(v -> onDoneClick());
        view.findViewById(R.id.textCancel).setOnClickListener(v -> {
            // Dismissing from code does not call onCancel(DialogInterface), so the listener is
            // told here instead.
            dismiss();
            if (listener != null) listener.onCancel();
        });
        return view;
    }

    @Override
    public void onColorChanged(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // anything other than #RRGGBB, #AARRGGBB or a known colour name.
        textInfo.textColor = Color.parseColor(color);
        input.setTextColor(textInfo.textColor);
    }

    /** An empty text counts as cancelled. */
    private void onDoneClick() {
        // The text is copied back only on Done, so typing alone never changes textInfo.
        textInfo.text = input.getText().toString();
        dismiss();
        if (listener == null) return;
        // trim() makes whitespace-only text, such as three spaces, count as empty, and that
        // reports a cancel.
        if (textInfo.text.trim().isEmpty()) {
            listener.onCancel();
        } else {
            listener.onDone(textInfo);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or an outside tap reaches here, and the listener may be null if it was
        // never set.
        if (listener != null) listener.onCancel();
    }
}
