/*
 * Supplies the editor's CGE filter and overlay configs, the double-exposure blend modes and the
 * preset looks, and does two CPU image operations on Bitmaps. getFilters builds a filter list from
 * the fixed groups through addAll, taking each group whole or not at all. blur reads the pixels
 * into an int array, runs them back and forth through boxBlur (which uses clamp at the borders)
 * and hands the result to toBitmap. toGrayscale converts each pixel in place and also ends in
 * toBitmap. All members are static, and the group arrays are shared by every caller.
 */
package filter;

import android.app.Activity;
import android.graphics.Bitmap;

import collage.adapter.DoubleExposureTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's filter and overlay lists (CGE configs) and the CPU helpers that the blur, mosaic and splash tools use.
 */
public class FilterUtils {

    /**
     * An immutable pair of a display name and a CGE config string. The same instances are handed
     * out on every call.
     */
    public static class FilterItem {
        public final String name;
        private final String config;

        public FilterItem(String name, String config) {
            this.name = name;
            this.config = config;
        }

        public String getConfig() {
            return config;
        }
    }

    /**
     * Each group array is added whole, in its own order, when its flag in getFilters is set.
     */
    private static final FilterItem[] ORIGINAL = {
            new FilterItem("Original", "")
    };
    private static final FilterItem[] LIGHT = {
            new FilterItem("Bright", "@adjust brightness 0.15 @adjust contrast 1.1"),
            new FilterItem("Soft", "@adjust contrast 0.85 @adjust brightness 0.05"),
            new FilterItem("Vivid", "@adjust saturation 1.5 @adjust contrast 1.15")
    };
    /**
     * The curves lift the red midtone from 128 to 150 and pull the blue midtone down from 128 to
     * 110. COOL below does the reverse: red 128 to 110, blue 128 to 150, and blue black raised
     * from 0 to 20.
     */
    private static final FilterItem[] WARM = {
            new FilterItem("Sunny", "@curve R(0,0)(128,150)(255,255) B(0,0)(128,110)(255,235)"),
            new FilterItem("Amber", "@adjust whitebalance 0.35 1 @adjust saturation 1.1")
    };
    private static final FilterItem[] COOL = {
            new FilterItem("Frost", "@curve R(0,0)(128,110)(255,235) B(0,20)(128,150)(255,255)"),
            new FilterItem("Ocean", "@adjust whitebalance -0.35 1 @adjust contrast 1.05")
    };
    private static final FilterItem[] VINTAGE = {
            new FilterItem("Faded", "@curve RGB(0,40)(255,225) @adjust saturation 0.7"),
            new FilterItem("Sepia", "@adjust saturation 0 @curve R(0,30)(255,255) G(0,15)(255,235) B(0,0)(255,200)"),
            new FilterItem("Vignette", "@adjust contrast 1.1 @vignette 0.2 0.8")
    };
    private static final FilterItem[] MONO = {
            new FilterItem("Mono", "@adjust saturation 0"),
            new FilterItem("Noir", "@adjust saturation 0 @adjust contrast 1.4"),
            new FilterItem("Halftone", "@style halftone 1.2"),
            new FilterItem("Edges", "@style edge 5 5 ")
    };

    /** Blend configs over the texture files in assets/overlays (the renderer loads them through its image loader). */
    public static final FilterItem[] overlays = {
            new FilterItem("None", ""),
            new FilterItem("Glow", "@blend sr overlays/overlay_glow.png 100"),
            new FilterItem("Leak", "@blend ol overlays/overlay_leak.png 100"),
            new FilterItem("Dust", "@blend mp overlays/overlay_dust.png 100"),
            new FilterItem("Dusk", "@blend sl overlays/overlay_dusk.png 100")
    };

    /**
     * Groups always come in the order Original, Light, Warm, Cool, Vintage, Mono, whatever flags
     * are set. For example, (true, false, false, false, false, true) gives Original followed by
     * the four Mono items. All flags false gives an empty list.
     */
    public static List<FilterItem> getFilters(boolean original, boolean light, boolean warm, boolean cool,
                                              boolean vintage, boolean mono) {
        List<FilterItem> items = new ArrayList<>();
        addAll(items, original, ORIGINAL);
        addAll(items, light, LIGHT);
        addAll(items, warm, WARM);
        addAll(items, cool, COOL);
        addAll(items, vintage, VINTAGE);
        addAll(items, mono, MONO);
        return items;
    }

    /**
     * Appends the array's own FilterItem objects rather than copies, so every list shares them.
     */
    private static void addAll(List<FilterItem> items, boolean wanted, FilterItem[] group) {
        if (wanted) {
            for (FilterItem item : group) {
                items.add(item);
            }
        }
    }

    /** The double-exposure blend modes: a title, the CGE blend code the DxView config takes, and the premium flag. */
    public static ArrayList getDoubleExposureItems() {
        // The codes mp, sr, ol and sl are the same blend codes that the overlays array uses. Only
        // the last three modes carry true in the third argument.
        ArrayList<DoubleExposureTypeAdapter.DoubleExposureType> items = new ArrayList<>();
        items.add(new DoubleExposureTypeAdapter.DoubleExposureType("Multiply", "mp", false));
        items.add(new DoubleExposureTypeAdapter.DoubleExposureType("Screen", "sr", false));
        items.add(new DoubleExposureTypeAdapter.DoubleExposureType("Overlay", "ol", false));
        items.add(new DoubleExposureTypeAdapter.DoubleExposureType("Lighten", "lt", false));
        items.add(new DoubleExposureTypeAdapter.DoubleExposureType("Darken", "dk", false));
        items.add(new DoubleExposureTypeAdapter.DoubleExposureType("Soft Light", "sl", true));
        items.add(new DoubleExposureTypeAdapter.DoubleExposureType("Hard Light", "hl", true));
        items.add(new DoubleExposureTypeAdapter.DoubleExposureType("Difference", "dif", true));
        return items;
    }

    /** The preset looks of the effects dialog; entry 0 is the unfiltered photo. enabled marks a premium look. */
    public static ArrayList getPresets(Activity activity) {
        ArrayList<FilterPreset> presets = new ArrayList<>();
        // Index 0 is a bare anonymous FilterPreset with nothing overridden, which keeps it as the
        // unfiltered photo.
        presets.add(new FilterPreset() {
        }.configure("None", false));
        // Watercolor, Carbon and Glow are the three presets configured with true.
        presets.add(new SketchWrapper(activity).configure("Sketch", false));
        presets.add(new ToneWrapper(activity).configure("Watercolor", true));
        presets.add(new ColorAdjustWrapper(activity).configure("Toon", false));
        presets.add(new LightAdjustWrapper().configure("Cartoon", false));
        presets.add(new CurveWrapper(activity).configure("Ink", false));
        presets.add(new LevelsWrapper(activity).configure("Hatch", false));
        presets.add(new PatternWrapper(activity).configure("Pattern", false));
        presets.add(new PaintWrapper(activity).configure("Carbon", true));
        presets.add(new GlowWrapper().configure("Glow", true));
        presets.add(new SoftFocusWrapper(activity).configure("Soft Focus", false));
        return presets;
    }

    /** A blurred copy: three box-blur passes of the given radius (in pixels) each way, close to a Gaussian. */
    public static Bitmap blur(Bitmap source, float radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        // Reads the whole bitmap row by row into packed ARGB ints, with a stride of w.
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // The radius is rounded and kept at least 1, so a box pass always averages at least 3
        // pixels. For example, 0.3 becomes 1 and 2.5 becomes 3.
        int r = Math.max(1, Math.round(radius));
        // A second array of the same size lets each pass read one array and write the other.
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            // The horizontal pass writes into buffer and the vertical pass writes back into
            // pixels. After each of the three rounds the result sits in pixels again, and that
            // array is the one toBitmap reads.
            boxBlur(buffer, pixels, w, h, r, false);
        }
        return toBitmap(pixels, w, h);
    }

    // One box pass along rows (horizontal) or columns; edge pixels repeat beyond the border.
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        // These three values choose the direction of the pass. For rows there are h lines of
        // length w, walked with step 1. For columns there are w lines of length h, walked with
        // step w, which moves one row down.
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // Clamped indices repeat the edge pixels, so every window holds exactly 2r+1 samples and
        // the same divisor is correct at the borders.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            // Running totals for each channel, held in longs.
            long a = 0, red = 0, green = 0, blue = 0;
            // Primes the window centred on position 0, covering -r to r with clamped indices.
            for (int i = -r; i <= r; i++) {
                int c = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha positive. A signed shift would sign-extend for
                // any alpha of 128 or more.
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            // Each output is the current window average. The window then slides one step, adding
            // the pixel at i+r+1 and dropping the one at i-r, both clamped, so each pixel costs
            // constant time. For example, with r=1 and a red row of 0, 30, 60: the first window is
            // 0+0+30=30, giving 10. Adding 60 and dropping 0 gives 90, so 30. Adding 60 (clamped)
            // and dropping 0 gives 150, so 50.
            for (int i = 0; i < length; i++) {
                // Integer division truncates, so each channel stays within 0 to 255 and fits its
                // byte.
                out[start + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                int added = in[start + clamp(i + r + 1, length) * step];
                int removed = in[start + clamp(i - r, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                red += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                green += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                blue += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    /**
     * Pins an index to the line. For example, -2 becomes 0 and length becomes length-1.
     */
    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /** A grey copy: each pixel's luminance (0.299 R + 0.587 G + 0.114 B), alpha kept. */
    public static Bitmap toGrayscale(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The weighted sum is rounded. For example, pure red 255 gives 0.299 × 255 = 76.245,
            // which rounds to 76 in all three channels.
            int grey = Math.round(0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff));
            // The mask keeps the original alpha byte, and the grey value fills R, G and B.
            pixels[i] = (c & 0xff000000) | grey << 16 | grey << 8 | grey;
        }
        return toBitmap(pixels, w, h);
    }

    private static Bitmap toBitmap(int[] pixels, int w, int h) {
        // Always builds a new ARGB_8888 bitmap, so the source bitmap is left unchanged.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
