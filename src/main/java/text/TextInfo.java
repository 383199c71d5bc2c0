package text;

import android.graphics.Color;
import android.text.Layout;

/** What the text editor returns and a TextSticker draws. */
public class TextInfo {
    public String text = "";
    public int textColor = Color.WHITE;
    /** Text size in px. */
    public float textSize = 64f;
    /** Asset path of the font, null for the default typeface. */
    public String fontPath;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /** 0 for no background box. */
    public int backgroundColor;

    public TextInfo() {
    }

    public TextInfo(TextInfo other) {
        text = other.text;
        textColor = other.textColor;
        textSize = other.textSize;
        fontPath = other.fontPath;
        alignment = other.alignment;
        backgroundColor = other.backgroundColor;
    }
}
