/*
 * Turns a TextInfo's text into a drawable sticker. The nested drawable lays the text out once, at
 * construction, sized to its widest line plus padding. The inherited tilt, matrix and alpha
 * handling then draw it like any other drawable sticker. The highlight colour is only stored and
 * returned here, and nothing in this class draws with it.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;

import text.TextInfo;

/** The text of a TextInfo as a sticker (a DrawableSticker, so the layer list takes it too). */
public class TextSticker extends DrawableSticker {

    private final TextInfo textInfo;
    private int highlightColor = android.graphics.Color.WHITE;

    public TextSticker(Context context, TextInfo textInfo) {
        // The drawable reads the info's fields once, here, so later edits to the same TextInfo
        // object do not change what is drawn.
        super(new TextDrawable(context, textInfo));
        this.textInfo = textInfo;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    /** Colour of the selection frame around this sticker. */
    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    static class TextDrawable extends Drawable {
        private static final int PADDING = 24;
        private final StaticLayout layout;
        private final Paint background = new Paint();
        private final boolean hasBackground;

        TextDrawable(Context context, TextInfo info) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(info.textColor);
            paint.setTextSize(info.textSize);
            if (info.fontPath != null) {
                paint.setTypeface(Typeface.createFromAsset(context.getAssets(), info.fontPath));
            }
            int width = 0;
            // The layout width is the widest explicit line, so lines break at the text's own
            // newlines. For example, lines measuring 120.3 and 80 px give a width of 121.
            for (String line : info.text.split("\n")) {
                width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
            }
            // Math.max keeps the width positive for empty text, since splitting "" gives one line
            // that measures 0.
            layout = StaticLayout.Builder.obtain(info.text, 0, info.text.length(), paint, Math.max(1, width))
                    .setAlignment(info.alignment).build();
            background.setColor(info.backgroundColor);
            // A background colour of 0 means no rectangle is drawn and its alpha is never set.
            hasBackground = info.backgroundColor != 0;
        }

        @Override
        public void draw(Canvas canvas) {
            if (hasBackground) canvas.drawRect(getBounds(), background);
            canvas.save();
            canvas.translate(PADDING, PADDING);
            layout.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            // Padding is added on both sides, so a 121 px layout gives 169. DrawableSticker sizes
            // the bounds to this value.
            return layout.getWidth() + 2 * PADDING;
        }

        @Override
        public int getIntrinsicHeight() {
            return layout.getHeight() + 2 * PADDING;
        }

        @Override
        public void setAlpha(int alpha) {
            layout.getPaint().setAlpha(alpha);
            if (hasBackground) background.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            layout.getPaint().setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
