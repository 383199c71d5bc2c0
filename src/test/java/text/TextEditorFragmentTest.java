/*
 * Runs TextEditorFragment against a PictureEditorView. The listener installed by open swaps the
 * last handled sticker for a new TextSticker built from the returned TextInfo, or on cancel
 * restores the sticker that was hidden. One test creates coloured text, double taps the sticker,
 * edits the text in the reopened editor, and checks that the old TextInfo is unchanged. The other
 * checks that blank text cancels the edit and brings back the hidden sticker.
 */
package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.v.PictureEditorView;
import com.dravidex.collagemaker.v.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sticker.Sticker;
import sticker.TextSticker;
import testutil.DialogTests;

/** The text job as the editor runs it: the editor's TextInfo becomes a TextSticker; a double tap reopens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sticker hit test maps through a perspective matrix
public class TextEditorFragmentTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity, editor view
     * and cancelled flag.
     */
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    PictureEditorView view = new PictureEditorView(activity);
    boolean cancelled;

    View open(TextEditorFragment editor) {
        editor.setTextEditorListener(new TextEditorFragment.TextEditorListener() {
            @Override
            public void onDone(TextInfo textInfo) {
                // Removing the last handled sticker before adding the new one makes an edit
                // replace the sticker instead of adding a second one.
                view.getStickers().remove(view.getLastHandlingSticker());
                view.addSticker(new TextSticker(activity, textInfo));
            }

            @Override
            public void onCancel() {
                cancelled = true;
                view.restoreHandlingSticker();
            }
        });
        return DialogTests.layout(editor);
    }

    /**
     * Types the text into the input and presses done, which makes the editor report through the
     * listener installed by open.
     */
    void done(View root, String text) {
        ((EditText) root.findViewById(R.id.textInput)).setText(text);
        root.findViewById(R.id.textDone).performClick();
    }

    @Test
    public void textBecomesStickerAndDoubleTapEditsIt() {
        // The 400x400 image and the exact 400x400 layout give stickers a mapped position that
        // touches can hit.
        view.setImageSource(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.measure(400 | 0x40000000, 400 | 0x40000000);
        view.layout(0, 0, 400, 400);
        view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            // Imitates an editor's double-tap handling: it hides the sticker, clears the handling
            // sticker, reopens the editor with the sticker's TextInfo, checks that the text is
            // prefilled, and finishes with "Bye".
            public void onStickerDoubleTapped(Sticker sticker) {
                sticker.setVisible(false);
                view.setHandlingSticker(null);
                View root = open(TextEditorFragment.show(activity, ((TextSticker) sticker).getTextInfo()));
                assertEquals("Hello", ((EditText) root.findViewById(R.id.textInput)).getText().toString());
                done(root, "Bye");
            }
            public void onStickerAdded(Sticker s) { }
            public void onStickerClicked(Sticker s) { }
            public void onStickerDeleted(Sticker s) { }
            public void onStickerDragFinished(Sticker s) { }
            public void onStickerTouchedDown(Sticker s) { }
            public void onStickerZoomFinished(Sticker s) { }
            public void onStickerFlipped(Sticker s) { }
            public void onTouchDown(float x, float y) { }
            public void onTouchMove(float x, float y) { }
            public void onTouchUp(float x, float y) { }
        });
        View root = open(TextEditorFragment.show(activity));
        ((RecyclerView) root.findViewById(R.id.rvTextColor)).findViewHolderForAdapterPosition(6).itemView.performClick();
        done(root, "Hello");
        TextSticker sticker = (TextSticker) view.getStickers().get(0);
        assertEquals("Hello", sticker.getTextInfo().text);
        assertEquals(Color.parseColor("#E91E63"), sticker.getTextInfo().textColor);

        PointF center = sticker.getMappedCenter();
        long time = SystemClock.uptimeMillis();
        // Four events 50 ms apart, alternating down and up at the sticker's centre, form a double
        // tap; the assertions after the loop expect the edit to have finished by then.
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50,
                    i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, center.x, center.y, 0));
        }
        // There is still only one sticker, because onDone removed the old one before adding the
        // edited one.
        assertEquals(1, view.getStickers().size());
        TextSticker edited = (TextSticker) view.getStickers().get(0);
        assertEquals("Bye", edited.getTextInfo().text);
        assertEquals(Color.parseColor("#E91E63"), edited.getTextInfo().textColor);
        // The first sticker keeps "Hello", so the edit produced a separate TextInfo and did not
        // change the one the first sticker holds.
        assertEquals("Hello", sticker.getTextInfo().text);
    }

    @Test
    public void emptyTextCancelsAndTheHiddenStickerComesBack() {
        // The sticker is added quietly, made the handling sticker, then hidden and unset, which is
        // the same state the double-tap handler in the first test leaves behind.
        TextInfo info = new TextInfo();
        info.text = "Keep";
        TextSticker sticker = new TextSticker(activity, info);
        view.addStickerQuietly(sticker);
        view.setHandlingSticker(sticker);
        sticker.setVisible(false);
        view.setHandlingSticker(null);
        // Text made only of spaces counts as empty, so the editor cancels, and onCancel restores
        // the hidden sticker as both visible and current.
        done(open(TextEditorFragment.show(activity, info)), "  ");
        assertTrue(cancelled);
        assertTrue(sticker.isVisible());
        assertSame(sticker, view.getCurrentSticker());
        assertFalse(view.getStickers().size() > 1);
    }
}
