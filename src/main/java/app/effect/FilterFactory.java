/*
 * Builds configured GPUImage filters from a filter name, supplies the lists of selectable effects,
 * and maps a percentage slider onto each filter's parameters. createFilter resolves the name to a
 * FilterType by exact constant name. It then returns one of four things: a library filter with
 * fixed starting values, a filter wrapping an EncodedStrings constant, a filter fed with drawable
 * bitmaps decoded from the Context, or a blend filter built by reflection around the caller's
 * bitmap. getPrimaryFilters and getGlitchFilters return EffectItem lists built from FilterType
 * constants. FilterAdjuster takes a created filter, picks one Adjuster by the filter's runtime
 * class, and converts each later 0..100 value into that filter's range.
 */
package app.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.Matrix;

import app.data.EncodedFilter;
import app.data.EncodedStrings;
import app.data.FrostedGlassFilter;
import app.filter.BokehFilter;
import app.filter.ConvolutionFilter;
import app.filter.FilmFilter;
import app.filter.FireFilter;
import app.filter.GlitchFilter;
import app.filter.SnowFilter;
import app.filter.SmokeFilter;
import app.filter.SobelEdgeFilter;
import app.filter2.ChromaShiftFilter;
import app.filter2.ColorifyFilter;
import app.filter2.EnchanterFilter;
import app.filter2.VhsFilter;
import app.shader.ChromaticFilter;
import app.shader.PixelateFilter;
import app.shader.ResolutionFilter;
import render.filters.BeautyFilter;
import render.filters.ChromaticAberrationFilter;
import render.filters.CubeFilter;
import render.filters.DoorwayFilter;
import render.filters.Fake3DFilter;
import render.filters.HotImgFilter;
import render.filters.PageCurlFilter;
import render.filters.PinwheelFilter;
import render.filters.RadialWipeFilter;
import render.filters.RotationalBlurFilter;
import render.filters.SoulScaleFilter;
import render.filters.ZoomFarFilter;

import com.dravidex.collagemaker.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members and nested types, so it is used through its static methods and never
 * instantiated. Each call builds new objects, and the only shared state is the enum's name map,
 * which is filled once at class load and only read afterwards.
 */
public abstract class FilterFactory {
    // true if the type is in the fixed list below
    public static boolean isSupported(FilterType type) {
        // The list is rebuilt on every call, and contains scans it entry by entry. Arrays.asList
        // gives a fixed-size list with no null elements, so a null type returns false rather than
        // throwing. Membership here is kept separately from createFilter's switch, so adding a
        // case there does not change this answer, and the reverse also holds.
        final List<FilterType> supportedList = Arrays.asList(
                FilterType.SEPIA, FilterType.SOBEL_EDGE_DETECTION, FilterType.THREE_X_THREE_CONVOLUTION, FilterType.EMBOSS,
                FilterType.POSTERIZE, FilterType.GAMMA, FilterType.HUE, FilterType.PIXELATION, FilterType.EXPOSURE,
                FilterType.HIGHLIGHT_SHADOW, FilterType.MONOCHROME, FilterType.OPACITY, FilterType.RGB,
                FilterType.WHITE_BALANCE, FilterType.VIGNETTE, FilterType.GAUSSIAN_BLUR, FilterType.CROSSHATCH,
                FilterType.TOON, FilterType.BULGE_DISTORTION, FilterType.GLASS_SPHERE, FilterType.HAZE,
                FilterType.LAPLACIAN, FilterType.NON_MAXIMUM_SUPPRESSION, FilterType.SPHERE_REFRACTION, FilterType.SWIRL,
                FilterType.WEAK_PIXEL_INCLUSION, FilterType.COLOR_BALANCE, FilterType.LEVELS_FILTER_MIN, FilterType.BILATERAL_BLUR,
                FilterType.TRANSFORM2D, FilterType.SOLARIZE, FilterType.VIBRANCE, FilterType.BLEND_DISSOLVE,
                FilterType.HOTIMG, FilterType.ZOOMFAR, FilterType.FLASHWHITE, FilterType.ROUNDRECT,
                FilterType.CHROMATICSCALE, FilterType.CHROMATIC, FilterType.CUBE, FilterType.DOORWAY,
                FilterType.PINWHEEL, FilterType.CIRCLESCAN, FilterType.INVERTEDPAGECURL, FilterType.ROTATIONALBLUR,
                FilterType.GLITCH, FilterType.EDGE_GLOW, FilterType.SNOW, FilterType.BEAUTY,
                FilterType.MAGIC_BEAUTY, FilterType.AUTO_FIX, FilterType.SHAKE, FilterType.POLKA_DOT, FilterType.SMOKE,
                FilterType.glitch_blackwhite, FilterType.glitch_blackwhite_two, FilterType.glitch_blushing, FilterType.glitch_bokehdisc,
                FilterType.glitch_catlessglitch, FilterType.glitch_crtcurve, FilterType.glitch_crtscreen, FilterType.glitch_dawn_bringer,
                FilterType.glitch_dizzy, FilterType.glitch_double_wh, FilterType.glitch_droste, FilterType.glitch_fake_volumetirc,
                FilterType.glitch_flash, FilterType.glitch_game, FilterType.glitch_glitch, FilterType.glitch_glitch_burr, FilterType.glitch_glitchy_distortion,
                FilterType.glitch_greyscalemirrored, FilterType.glitch_heartbeat, FilterType.glitch_interlaced_glitch, FilterType.glitch_line_glitch,
                FilterType.glitch_lowbit_vs_dither_vs_truecolor, FilterType.glitch_mirror_four, FilterType.glitch_mirror_mix, FilterType.glitch_mirror_nine,
                FilterType.glitch_mirror_two, FilterType.glitch_mock_glitch, FilterType.glitch_money, FilterType.glitch_monitor,
                FilterType.glitch_mr0110, FilterType.glitch_noise_line, FilterType.glitch_nostalgia, FilterType.glitch_notecolor,
                FilterType.glitch_num7_1, FilterType.glitch_num7_2, FilterType.glitch_num7_3, FilterType.glitch_num7_4,
                FilterType.glitch_num7_5, FilterType.glitch_num7_6, FilterType.glitch_num7_7, FilterType.glitch_oldtv,
                FilterType.glitch_particleblur, FilterType.glitch_pixelgame, FilterType.glitch_pixelshift, FilterType.glitch_psychedelicglass,
                FilterType.glitch_psychedeliclondon, FilterType.glitch_psychedelicshader, FilterType.glitch_raindrops, FilterType.glitch_raindropsonwindow,
                FilterType.glitch_ripple, FilterType.glitch_rotoscope_249_chars, FilterType.glitch_scanlines, FilterType.glitch_scanvibrate,
                FilterType.glitch_scary, FilterType.glitch_shadowing, FilterType.glitch_soul, FilterType.glitch_spooky,
                FilterType.glitch_star_psf, FilterType.glitch_tripleflash, FilterType.glitch_tvglitch, FilterType.glitch_venue,
                FilterType.glitch_vhs, FilterType.glitch_vhsstreak, FilterType.glitch_wavytwist, FilterType.glitch_wm,
                FilterType.glitch_xray, FilterType.glitch_zoom, FilterType.glitch_zxspectrumloader,
                FilterType.glitch_a_tape, FilterType.glitch_a_tracking, FilterType.glitch_a_distortion,
                FilterType.glitch2_a_frosted_glass, FilterType.glitch2_frosted_glass, FilterType.glitch2_ascii_art, FilterType.glitch2_barrelblur,
                FilterType.glitch2_cartoon, FilterType.glitch2_blue_orange, FilterType.glitch2_colorblindsimulation, FilterType.glitch2_crosshatch,
                FilterType.glitch2_distortedtv, FilterType.glitch2_night_vision, FilterType.glitch2_legofied, FilterType.glitch2_lichtenstein_esque,
                FilterType.glitch2_pixelated_edges, FilterType.glitch2_pixelize, FilterType.glitch2_pointillize, FilterType.glitch2_polygonization,
                FilterType.glitch2_vhsfilter, FilterType.glitch2_vhs_onefiveyear, FilterType.glitch2_triangles_mosaic, FilterType.glitch2_tile_mosaic,
                FilterType.glitch2_teal_orange, FilterType.glitch2_solarization, FilterType.glitch2_refraction, FilterType.glitch2_cracked,
                FilterType.glitch2_mapping
        );
        // For example, isSupported(SEPIA) returns true, while isSupported(GRAYSCALE) returns false
        // because GRAYSCALE is not among the entries above, even though createFilter builds a
        // filter for it.
        return supportedList.contains(type);
    }

    // instantiates a bitmap filter class and hands it the bitmap
    private static GPUImageFilter createBlendFilter(Class filterClass, Bitmap bitmap) {
        // Class.newInstance needs an accessible no-argument constructor, and each class literal
        // that createFilter passes relies on one. The raw Class parameter means the compiler does
        // not check the type, so any mismatch shows up only at run time.
        try {
            // The cast assumes the class extends GPUImageTwoInputFilter. A class that does not
            // would raise ClassCastException here, and the catch below absorbs that like any
            // reflection failure.
            GPUImageTwoInputFilter filter = (GPUImageTwoInputFilter) filterClass.newInstance();
            // The caller's blendBitmap becomes the second input that the blend combines with the
            // image. This method does no check of its own, so it passes on whatever createFilter
            // received.
            filter.setBitmap(bitmap);
            return filter;
        } catch(Exception ex) {
            // Every failure is printed and then swallowed, so callers learn of it only through the
            // null returned below and must handle that null.
            ex.printStackTrace();
        }
        return null;
    }

    // loads a filter from an asset file
    public static GPUImageFilter loadFilter(Context context, String assetName) {
        // A new tone-curve filter is created on every call, so two loads of the same asset give
        // independent filters with separate state.
        GPUImageToneCurveFilter assetFilter = new GPUImageToneCurveFilter();
        try {
            // try-with-resources closes the asset stream as soon as the curve has been read,
            // whether reading succeeds or throws, and this happens before the filter is returned.
            try (InputStream in = context.getAssets().open(assetName)) {
                assetFilter.setFromCurveFileInputStream(in);
            }
            return assetFilter;
        } catch (Exception ex) {
            // A missing asset or unreadable curve data ends here: the stack trace is printed and
            // the method returns null, so no partly set filter reaches the caller.
            ex.printStackTrace();
        }
        return null;
    }

    // create the filter by type
    public static GPUImageFilter createFilter(Context context, String filterName, Bitmap blendBitmap) {
        // The lookup uses the exact enum constant name, including case. "SEPIA" and "glitch_vhs"
        // resolve, while a display label such as "Sepia" does not.
        FilterType filterType = FilterType.fromName(filterName);

        // Unknown and null names stop here. Switching on a null enum would throw
        // NullPointerException, so this guard keeps the rule that an unknown name gives null.
        if (filterType == null) {
            return null;
        }

        // Each case returns at once, so no case falls through into the next. A FilterType with no
        // case here, such as NO_FILTER or TONE_CURVE, reaches the final return null. Locals
        // declared in cases without braces share the whole switch scope. A new case therefore
        // cannot reuse names such as convFilter, filters, centerPoint, bitmapFilter or
        // levelsFilter.
        switch (filterType) {
            case glitch2_ascii_art:
                // Each encoded effect pairs the resolved type with one EncodedStrings constant.
                // Later, GlitchQualityAdjuster switches on the filter's type field to choose the
                // slider range, and a type with no case there keeps that adjuster's default range.
                return new EncodedFilter(filterType, EncodedStrings.asciiArtData);
            case glitch2_barrelblur:
                return new EncodedFilter(filterType, EncodedStrings.barrelBlurData);
            case glitch_blackwhite:
                return new EncodedFilter(filterType, EncodedStrings.hexBlob);
            case glitch_blackwhite_two:
                return new EncodedFilter(filterType, EncodedStrings.payloadSecondary);
            case glitch_glitch_burr:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlockOne);
            case glitch_blushing:
                return new EncodedFilter(filterType, EncodedStrings.encodedPayloadTwo);
            case glitch_bokehdisc:
                return new EncodedFilter(filterType, EncodedStrings.payloadHexA);
            case glitch_catlessglitch:
                return new EncodedFilter(filterType, EncodedStrings.payloadHexC);
            case glitch2_colorblindsimulation:
                return new EncodedFilter(filterType, EncodedStrings.encodedDataA);
            case glitch_crtcurve:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobOne);
            case glitch_crtscreen:
                return new EncodedFilter(filterType, EncodedStrings.hexPayload);
            case glitch_dawn_bringer:
                return new EncodedFilter(filterType, EncodedStrings.hexTableL);
            case glitch_dizzy:
                return new EncodedFilter(filterType, EncodedStrings.hexTableM);
            case glitch_double_wh:
                return new EncodedFilter(filterType, EncodedStrings.encodedPayloadFirst);
            case glitch_droste:
                return new EncodedFilter(filterType, EncodedStrings.encodedPayloadSecond);
            case glitch_fake_volumetirc:
                return new EncodedFilter(filterType, EncodedStrings.encodedPayloadThird);
            case glitch_flash:
                return new EncodedFilter(filterType, EncodedStrings.primaryHexData);
            case glitch_game:
                return new EncodedFilter(filterType, EncodedStrings.gamePayload);
            case glitch_glitch:
                return new EncodedFilter(filterType, EncodedStrings.tertiaryHexData);
            case glitch_glitchy_distortion:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlockTwo);
            case glitch_greyscalemirrored:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlockThree);
            case glitch_interlaced_glitch:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlockFour);
            case glitch_line_glitch:
                return new EncodedFilter(filterType, EncodedStrings.primaryHex);
            case glitch_lowbit_vs_dither_vs_truecolor:
                return new EncodedFilter(filterType, EncodedStrings.secondaryHex);
            case glitch_mirror_four:
                return new EncodedFilter(filterType, EncodedStrings.tertiaryHex);
            case glitch_mirror_mix:
                return new EncodedFilter(filterType, EncodedStrings.firstTableAltHex);
            case glitch_mirror_nine:
                return new EncodedFilter(filterType, EncodedStrings.hexTableOne);
            case glitch_mirror_two:
                return new EncodedFilter(filterType, EncodedStrings.hexTableThree);
            case glitch_mock_glitch:
                return new EncodedFilter(filterType, EncodedStrings.hexTableFive);
            case glitch_money:
                return new EncodedFilter(filterType, EncodedStrings.primaryHexBlob);
            case glitch_monitor:
                return new EncodedFilter(filterType, EncodedStrings.tertiaryHexBlob);
            case glitch_mr0110:
                return new EncodedFilter(filterType, EncodedStrings.payloadPrimary2);
            case glitch_noise_line:
                return new EncodedFilter(filterType, EncodedStrings.payloadTertiary);
            case glitch_nostalgia:
                return new EncodedFilter(filterType, EncodedStrings.encodedDataB);
            case glitch_num7_1:
                return new EncodedFilter(filterType, EncodedStrings.encodedDataD);
            case glitch_num7_2:
                return new EncodedFilter(filterType, EncodedStrings.hexDataSecondary);
            case glitch_num7_3:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobAlt);
            case glitch_num7_4:
                return new EncodedFilter(filterType, EncodedStrings.hexPayloadB);
            case glitch_num7_5:
                return new EncodedFilter(filterType, EncodedStrings.hexPayloadD);
            case glitch_num7_6:
                return new EncodedFilter(filterType, EncodedStrings.hexBlobB2);
            case glitch_num7_7:
                return new EncodedFilter(filterType, EncodedStrings.hexBlobD);
            case glitch_oldtv:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobA);
            case glitch_pixelgame:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobC);
            case glitch_pixelshift:
                return new EncodedFilter(filterType, EncodedStrings.hexPayloadB2);
            case glitch_psychedelicglass:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlockA);
            case glitch_psychedeliclondon:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlockC);
            case glitch_psychedelicshader:
                return new EncodedFilter(filterType, EncodedStrings.payloadHexB2);
            case glitch_raindrops:
                return new EncodedFilter(filterType, EncodedStrings.encodedPrimaryData);
            case glitch_raindropsonwindow:
                return new EncodedFilter(filterType, EncodedStrings.encodedResource);
            case glitch_ripple:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobB2);
            case glitch_rotoscope_249_chars:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobD);
            case glitch_scanlines:
                return new EncodedFilter(filterType, EncodedStrings.secondaryPayload);
            case glitch_scanvibrate:
                return new EncodedFilter(filterType, EncodedStrings.hexPayloadPrimary);
            case glitch_scary:
                return new EncodedFilter(filterType, EncodedStrings.hexBlobA);
            case glitch_shadowing:
                return new EncodedFilter(filterType, EncodedStrings.hexBlobC);
            case glitch_tripleblur:
                return new EncodedFilter(filterType, EncodedStrings.payloadPrimary);
            case glitch_tripleflash:
                return new EncodedFilter(filterType, EncodedStrings.encodedPayloadOne);
            case glitch_vhs:
                return new EncodedFilter(filterType, EncodedStrings.encodedPayloadThree);
            case glitch_xray:
                return new EncodedFilter(filterType, EncodedStrings.payloadHexB);
            case glitch_zoom:
                return new EncodedFilter(filterType, EncodedStrings.payloadHexD);
            case glitch_zxspectrumloader:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobTwo);
            case glitch_a_tape:
                return new EncodedFilter(filterType, EncodedStrings.hexPayloadSecondary);
            case glitch_a_tracking:
                return new EncodedFilter(filterType, EncodedStrings.hexBlobB);
            case glitch_a_distortion:
                return new EncodedFilter(filterType, EncodedStrings.tertiaryPayload);
            case glitch2_cartoon:
                return new EncodedFilter(filterType, EncodedStrings.payloadSecondary2);
            case glitch2_blue_orange:
                return new EncodedFilter(filterType, EncodedStrings.quaternaryHexBlob);
            case glitch2_crosshatch:
                return new EncodedFilter(filterType, EncodedStrings.hexDataPrimary);
            case glitch2_distortedtv:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlob);
            case glitch2_night_vision:
                return new EncodedFilter(filterType, EncodedStrings.hexBlobC2);
            case glitch2_legofied:
                return new EncodedFilter(filterType, EncodedStrings.hexPayloadC);
            case glitch2_lichtenstein_esque:
                return new EncodedFilter(filterType, EncodedStrings.hexBlobA2);
            case glitch2_pixelated_edges:
                return new EncodedFilter(filterType, EncodedStrings.hexPayload2);
            case glitch2_pixelize:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobB);
            case glitch2_pointillize:
                return new EncodedFilter(filterType, EncodedStrings.hexPayloadA2);
            case glitch2_polygonization:
                return new EncodedFilter(filterType, EncodedStrings.hexPayloadC2);
            case glitch2_vhsfilter:
                return new EncodedFilter(filterType, EncodedStrings.primaryPayload);
            case glitch2_vhs_onefiveyear:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobC2);
            case glitch2_triangles_mosaic:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlobA2);
            case glitch2_tile_mosaic:
                return new EncodedFilter(filterType, EncodedStrings.encodedSecondaryData);
            case glitch2_teal_orange:
                return new EncodedFilter(filterType, EncodedStrings.payloadHexC2);
            case glitch2_solarization:
                return new EncodedFilter(filterType, EncodedStrings.payloadHexA2);
            case glitch2_refraction:
                return new EncodedFilter(filterType, EncodedStrings.encodedBlockB);
            case glitch2_cracked:
                return new EncodedFilter(filterType, EncodedStrings.encodedDataC);

            // Both frosted-glass types build the same two-texture setup and differ only in the
            // encoded string. Each call decodes both drawables again, so creating the filter
            // repeatedly allocates new bitmaps every time.
            case glitch2_a_frosted_glass: {
                final FrostedGlassFilter frostedGlassFilter = new FrostedGlassFilter(filterType, EncodedStrings.hexTableFour);
                // The two decoded drawables go to the first and second bitmap setters in this
                // order. Swapping the resource IDs swaps which texture fills each input.
                frostedGlassFilter.setFirstBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.glitch2_glass_1));
                frostedGlassFilter.setSecondBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.glitch2_glass_2));
                return frostedGlassFilter;
            }
            case glitch2_frosted_glass: {
                final FrostedGlassFilter frostedGlassFilter = new FrostedGlassFilter(filterType, EncodedStrings.hexPayloadA);
                frostedGlassFilter.setFirstBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.glitch2_glass_1));
                frostedGlassFilter.setSecondBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.glitch2_glass_2));
                return frostedGlassFilter;
            }

            // These three types map to classes whose names differ from the type names.
            // FilterAdjuster matches on the class, so SHAKE gets ShakeAdjuster through
            // ChromaticFilter and POLKA_DOT gets PolkaDotAdjuster through PixelateFilter.
            // ColorifyFilter has no adjuster branch of its own.
            case SHAKE:
                return new ChromaticFilter();
            case POLKA_DOT:
                return new PixelateFilter();
            case COLOR_BLEND_ALT:
                return new ColorifyFilter();

            // These six types all create ResolutionFilter and differ only in the EncodedStrings
            // constant passed in. FilterAdjuster has no branch for ResolutionFilter, so adjust
            // calls on these filters do nothing.
            case BLACK_WHITE:
                return new ResolutionFilter(EncodedStrings.firstTableHex);
            case CASTING:
                return new ResolutionFilter(EncodedStrings.secondTableHex);
            case CHROMATIC_ABERRATION:
                return new ResolutionFilter(EncodedStrings.hexTableTwo);
            case HEXAGON_MOSAIC:
                return new ResolutionFilter(EncodedStrings.hexTableK);
            case MIRROR:
                return new ResolutionFilter(EncodedStrings.hexTableL0);
            case RELIEF:
                return new ResolutionFilter(EncodedStrings.hexTableM0);
            // HOTIMG needs an extra colour texture, decoded from a drawable on every call, before
            // the filter is usable. HotImgAdjuster later drives its intensity over 0..10.
            case HOTIMG: {
                final HotImgFilter hotImgFilter = new HotImgFilter();
                hotImgFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc_color));
                return hotImgFilter;
            }

            // These effects take no constructor arguments. CubeFilter, DoorwayFilter,
            // RadialWipeFilter, PinwheelFilter and PageCurlFilter each expose a progress value
            // that their adjusters map onto 0..1.
            case CUBE:
                return new CubeFilter();
            case FAKE3D:
                return new Fake3DFilter();
            case DOORWAY:
                return new DoorwayFilter();
            case SOULSCALE:
                return new SoulScaleFilter();
            case ZOOMFAR:
                return new ZoomFarFilter();
            // CHROMATIC creates render.filters.GlitchFilter, written in full because the bare name
            // GlitchFilter in this file refers to the imported app.filter class used by GLITCH.
            // The two classes get different adjusters: one sets a timer, the other a sample count.
            case CHROMATIC:
                return new render.filters.GlitchFilter();
            case CHROMATICSCALE:
                return new ChromaticAberrationFilter();
            case PINWHEEL:
                return new PinwheelFilter();
            case CIRCLESCAN:
                return new RadialWipeFilter();
            case INVERTEDPAGECURL:
                return new PageCurlFilter();
            case ROTATIONALBLUR:
                return new RotationalBlurFilter();
            case BOKEH:
                return new BokehFilter();
            case EDGE_GLOW:
                return new SobelEdgeFilter();
            case GLITCH:
                return new GlitchFilter();
            // From here, several more types map to differently named classes: OLD_TV_SCREEN to
            // FilmFilter, FIREFLIES to ConvolutionFilter and RAINBOW to ChromaShiftFilter.
            // Adjusters are chosen by class, so these names are what FilterAdjuster sees.
            case OLD_TV_SCREEN:
                return new FilmFilter();
            case SMOKE:
                return new SmokeFilter();
            case FIRE:
                return new FireFilter();
            case FIREFLIES:
                return new ConvolutionFilter();
            case SNOW:
                return new SnowFilter();
            case NIPPLE_ENCHANTER:
                return new EnchanterFilter();
            case RAINBOW:
                return new ChromaShiftFilter();
            case VHS:
                return new VhsFilter();
            case BEAUTY:
                return new BeautyFilter();


            // The library filters below start from fixed values, and several of these match a
            // position on their adjuster's range. For example, HUE 90 is 25% of 0..360 and
            // EXPOSURE 0 is 50% of -3..3.
            case GAMMA:
                // A starting gamma of 2.0 sits about two thirds of the way along GammaAdjuster's
                // 0..3 range, so the first slider move can make the image jump to a different
                // gamma.
                return new GPUImageGammaFilter(2.0f);
            case INVERT:
                return new GPUImageColorInvertFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case HUE:
                return new GPUImageHueFilter(90.0f);
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                // Built without arguments, so intensity keeps the library's default until
                // SepiaAdjuster writes a value in 0..2.
                return new GPUImageSepiaToneFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            // The kernel is the horizontal Sobel operator. It weighs the right column positively
            // and the left column negatively, so a flat region sums to zero (-1-2-1+1+2+1) and
            // only left-to-right brightness changes produce output.
            case THREE_X_THREE_CONVOLUTION:
                final GPUImage3x3ConvolutionFilter convFilter = new GPUImage3x3ConvolutionFilter();
                convFilter.setConvolutionKernel(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f
                });
                return convFilter;
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            // The group runs contrast, then saturation, then grayscale, in list order, each filter
            // taking the previous one's output. FilterAdjuster has no branch for
            // GPUImageFilterGroup, so this effect does not respond to adjust.
            case FILTER_GROUP:
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageSaturationFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.0f);
            case HIGHLIGHT_SHADOW:
                // HighlightShadowAdjuster later replaces both starting values with one shared
                // value, so the two values here hold only until the first slider move.
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case MONOCHROME:
                // Monochrome starts at intensity 1.0, the top of MonochromeAdjuster's 0..1 range,
                // with a four-component RGBA tint colour.
                return new GPUImageMonochromeFilter(1.0f, new float[]{
                        0.6f, 0.45f, 0.3f, 1.0f });
            case OPACITY:
                return new GPUImageOpacityFilter(1.0f);
            case RGB:
                // All three channel multipliers start at 1.0. RgbAdjuster later changes only the
                // blue multiplier, so red and green stay at 1.0.
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case WHITE_BALANCE:
                // The starting temperature of 5000 equals WhiteBalanceAdjuster's value at 50%:
                // (8000-2000)*50/100 + 2000 = 5000. The tint of 0 is never adjusted.
                return new GPUImageWhiteBalanceFilter(5000, 0.0f);
            case VIGNETTE:
                // The vignette is centred at (0.5, 0.5) in normalised texture coordinates and uses
                // a black colour. Its start of 0.3 lies about 66.7% along VignetteAdjuster's
                // -0.5..0.7 range. Its end of 0.75 stays fixed because no adjuster changes it.
                final PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return new GPUImageVignetteFilter(centerPoint, new float[] {0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case LOOKUP_AMATORKA:
                // The lookup filter needs its colour table as the second input before use. The
                // table is decoded from a drawable on each call, and FilterAdjuster has no branch
                // for GPUImageLookupFilter.
                GPUImageTwoInputFilter bitmapFilter = new GPUImageLookupFilter();
                bitmapFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return bitmapFilter;
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case CROSSHATCH:
                return new GPUImageCrosshatchFilter();
            case BOX_BLUR:
                return new GPUImageBoxBlurFilter();
            case CGA_COLORSPACE:
                return new GPUImageCGAColorspaceFilter();
            case DILATION:
                return new GPUImageDilationFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case RGB_DILATION:
                return new GPUImageRGBDilationFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            case SMOOTH_TOON:
                return new GPUImageSmoothToonFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case GLASS_SPHERE:
                return new GPUImageGlassSphereFilter();
            case HAZE:
                return new GPUImageHazeFilter();
            case LAPLACIAN:
                return new GPUImageLaplacianFilter();
            case NON_MAXIMUM_SUPPRESSION:
                return new GPUImageNonMaximumSuppressionFilter();
            case SPHERE_REFRACTION:
                return new GPUImageSphereRefractionFilter();
            case SWIRL:
                return new GPUImageSwirlFilter();
            case WEAK_PIXEL_INCLUSION:
                return new GPUImageWeakPixelInclusionFilter();
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case COLOR_BALANCE:
                return new GPUImageColorBalanceFilter();
            case LEVELS_FILTER_MIN:
                // setMin takes the minimum, middle and maximum. The middle starts at 3.0, which is
                // outside LevelsAdjuster's 0..1 range, so the first slider move replaces it with a
                // value of at most 1.0.
                final GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                levelsFilter.setMin(0.0f, 3.0f, 1.0f);
                return levelsFilter;
            case HALFTONE:
                return new GPUImageHalftoneFilter();
            case BILATERAL_BLUR:
                return new GPUImageBilateralBlurFilter();
            case ZOOM_BLUR:
                return new GPUImageZoomBlurFilter();
            case TRANSFORM2D:
                // Built with its library default transform. TransformAdjuster later replaces the
                // whole 4x4 matrix with a rotation about the z axis.
                return new GPUImageTransformFilter();
            case SOLARIZE:
                return new GPUImageSolarizeFilter();
            case VIBRANCE:
                return new GPUImageVibranceFilter();

            // Every blend type goes through createBlendFilter with the caller's blendBitmap, and
            // the class literal picks the blend mode. A reflection failure there also makes this
            // method return null.
            case BLEND_DIFFERENCE:
                return createBlendFilter(GPUImageDifferenceBlendFilter.class, blendBitmap);
            case BLEND_SOURCE_OVER:
                return createBlendFilter(GPUImageSourceOverBlendFilter.class, blendBitmap);
            case BLEND_COLOR_BURN:
                return createBlendFilter(GPUImageColorBurnBlendFilter.class, blendBitmap);
            case BLEND_COLOR_DODGE:
                return createBlendFilter(GPUImageColorDodgeBlendFilter.class, blendBitmap);
            case BLEND_DARKEN:
                return createBlendFilter(GPUImageDarkenBlendFilter.class, blendBitmap);
            case BLEND_DISSOLVE:
                return createBlendFilter(GPUImageDissolveBlendFilter.class, blendBitmap);
            case BLEND_EXCLUSION:
                return createBlendFilter(GPUImageExclusionBlendFilter.class, blendBitmap);
            case BLEND_HARD_LIGHT:
                return createBlendFilter(GPUImageHardLightBlendFilter.class, blendBitmap);
            case BLEND_LIGHTEN:
                return createBlendFilter(GPUImageLightenBlendFilter.class, blendBitmap);
            case BLEND_ADD:
                return createBlendFilter(GPUImageAddBlendFilter.class, blendBitmap);
            case BLEND_DIVIDE:
                return createBlendFilter(GPUImageDivideBlendFilter.class, blendBitmap);
            case BLEND_MULTIPLY:
                return createBlendFilter(GPUImageMultiplyBlendFilter.class, blendBitmap);
            case BLEND_OVERLAY:
                return createBlendFilter(GPUImageOverlayBlendFilter.class, blendBitmap);
            case BLEND_SCREEN:
                return createBlendFilter(GPUImageScreenBlendFilter.class, blendBitmap);
            case BLEND_ALPHA:
                return createBlendFilter(GPUImageAlphaBlendFilter.class, blendBitmap);
            case BLEND_COLOR:
                return createBlendFilter(GPUImageColorBlendFilter.class, blendBitmap);
            case BLEND_HUE:
                return createBlendFilter(GPUImageHueBlendFilter.class, blendBitmap);
            case BLEND_SATURATION:
                return createBlendFilter(GPUImageSaturationBlendFilter.class, blendBitmap);
            case BLEND_LUMINOSITY:
                return createBlendFilter(GPUImageLuminosityBlendFilter.class, blendBitmap);
            case BLEND_LINEAR_BURN:
                return createBlendFilter(GPUImageLinearBurnBlendFilter.class, blendBitmap);
            case BLEND_SOFT_LIGHT:
                return createBlendFilter(GPUImageSoftLightBlendFilter.class, blendBitmap);
            case BLEND_SUBTRACT:
                return createBlendFilter(GPUImageSubtractBlendFilter.class, blendBitmap);
            case BLEND_CHROMA_KEY:
                return createBlendFilter(GPUImageChromaKeyBlendFilter.class, blendBitmap);
            case BLEND_NORMAL:
                return createBlendFilter(GPUImageNormalBlendFilter.class, blendBitmap);
        }

        // Reached by every type without a case above, so callers must treat null as "no filter"
        // for unknown names and for known types such as NO_FILTER alike.
        return null;
    }

    // filter types
    public enum FilterType {
        /**
         * Constant names are the exact strings that createFilter and fromName accept, so renaming
         * a constant changes the string that callers must pass. Declaration order is also the
         * order in which the name map is filled.
         */
        GRAYSCALE,
        SEPIA,
        SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION,
        FILTER_GROUP,
        EMBOSS,
        POSTERIZE,
        GAMMA,
        INVERT,
        HUE,
        PIXELATION,
        EXPOSURE,
        HIGHLIGHT_SHADOW,
        MONOCHROME,
        OPACITY,
        RGB,
        WHITE_BALANCE,
        VIGNETTE,
        TONE_CURVE,
        BLEND_COLOR_BURN,
        BLEND_COLOR_DODGE,
        BLEND_DARKEN,
        BLEND_DIFFERENCE,
        BLEND_DISSOLVE,
        BLEND_EXCLUSION,
        BLEND_SOURCE_OVER,
        BLEND_HARD_LIGHT,
        BLEND_LIGHTEN,
        BLEND_ADD,
        BLEND_DIVIDE,
        BLEND_MULTIPLY,
        BLEND_OVERLAY,
        BLEND_SCREEN,
        BLEND_ALPHA,
        BLEND_COLOR,
        BLEND_HUE,
        BLEND_SATURATION,
        BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN,
        BLEND_SOFT_LIGHT,
        BLEND_SUBTRACT,
        BLEND_CHROMA_KEY,
        BLEND_NORMAL,
        LOOKUP_AMATORKA,
        GAUSSIAN_BLUR,
        CROSSHATCH,
        BOX_BLUR,
        CGA_COLORSPACE,
        DILATION,
        KUWAHARA,
        RGB_DILATION,
        SKETCH,
        TOON,
        SMOOTH_TOON,
        BULGE_DISTORTION,
        GLASS_SPHERE,
        HAZE,
        LAPLACIAN,
        NON_MAXIMUM_SUPPRESSION,
        SPHERE_REFRACTION,
        SWIRL,
        WEAK_PIXEL_INCLUSION,
        FALSE_COLOR,
        COLOR_BALANCE,
        LEVELS_FILTER_MIN,
        BILATERAL_BLUR,
        HALFTONE,
        TRANSFORM2D,
        /**
         * NO_FILTER has no case in createFilter, so asking for it returns a null filter. Both
         * effect lists offer it first, under the label "None".
         */
        NO_FILTER,
        ZOOM_BLUR,
        SOLARIZE,
        VIBRANCE,
        BEAUTY,
        MAGIC_BEAUTY,
        AUTO_FIX,
        HOTIMG,
        ZOOMFAR,
        FLASHWHITE,
        ROUNDRECT,
        CHROMATICSCALE,
        CHROMATIC,
        CUBE,
        DOORWAY,
        PINWHEEL,
        CIRCLESCAN,
        INVERTEDPAGECURL,
        ROTATIONALBLUR,
        FAKE3D,
        SOULSCALE,
        BOKEH,
        OLD_TV_SCREEN,
        GLITCH,
        ANTIQUE,
        EDGE_GLOW,
        COLOR_SKETCH,
        SMOKE,
        FIRE,
        FIREFLIES,
        SNOW,
        LOW_POLY,
        NIPPLE_ENCHANTER,
        RAINBOW,
        VHS,
        BLACK_WHITE,
        CASTING,
        CHROMATIC_ABERRATION,
        EM_INTERFERENCE,
        HEXAGON_MOSAIC,
        MIRROR,
        RELIEF,
        WATER_REFLECTION,
        SHAKE,
        POLKA_DOT,
        COLOR_BLEND_ALT,
        /**
         * From here on the constants use lowercase glitch_ and glitch2_ prefixes. Those with a
         * case in createFilter become EncodedFilter, except the two frosted-glass types, which
         * become FrostedGlassFilter.
         */
        glitch_blackwhite,
        glitch_blackwhite_two,
        glitch_blushing,
        glitch_bokehdisc,
        glitch_catlessglitch,
        glitch_crtcurve,
        glitch_crtscreen,
        glitch_dawn_bringer,
        glitch_dizzy,
        glitch_double_wh,
        glitch_droste,
        glitch_fake_volumetirc,
        glitch_flash,
        glitch_game,
        glitch_glitch,
        glitch_glitch_burr,
        glitch_glitchy_distortion,
        glitch_greyscalemirrored,
        glitch_heartbeat,
        glitch_interlaced_glitch,
        glitch_line_glitch,
        glitch_lowbit_vs_dither_vs_truecolor,
        glitch_mirror_four,
        glitch_mirror_mix,
        glitch_mirror_nine,
        glitch_mirror_two,
        glitch_mock_glitch,
        glitch_money,
        glitch_monitor,
        glitch_mr0110,
        glitch_noise_line,
        glitch_nostalgia,
        glitch_notecolor,
        glitch_num7_1,
        glitch_num7_2,
        glitch_num7_3,
        glitch_num7_4,
        glitch_num7_5,
        glitch_num7_6,
        glitch_num7_7,
        glitch_oldtv,
        glitch_particleblur,
        glitch_pixelgame,
        glitch_pixelshift,
        glitch_psychedelicglass,
        glitch_psychedeliclondon,
        glitch_psychedelicshader,
        glitch_raindrops,
        glitch_raindropsonwindow,
        glitch_ripple,
        glitch_rotoscope_249_chars,
        glitch_scanlines,
        glitch_scanvibrate,
        glitch_scary,
        glitch_shadowing,
        glitch_soul,
        glitch_spooky,
        glitch_star_psf,
        glitch_tripleblur,
        glitch_tripleflash,
        glitch_tvglitch,
        glitch_venue,
        glitch_vhs,
        glitch_vhsstreak,
        glitch_wavytwist,
        glitch_wm,
        glitch_xray,
        glitch_zoom,
        glitch_zxspectrumloader,
        glitch_a_tape,
        glitch_a_tracking,
        glitch_a_distortion,
        glitch2_a_frosted_glass,
        glitch2_frosted_glass,
        glitch2_ascii_art,
        glitch2_barrelblur,
        glitch2_cartoon,
        glitch2_blue_orange,
        glitch2_colorblindsimulation,
        glitch2_crosshatch,
        glitch2_distortedtv,
        glitch2_night_vision,
        glitch2_legofied,
        glitch2_lichtenstein_esque,
        glitch2_pixelated_edges,
        glitch2_pixelize,
        glitch2_pointillize,
        glitch2_polygonization,
        glitch2_vhsfilter,
        glitch2_vhs_onefiveyear,
        glitch2_triangles_mosaic,
        glitch2_tile_mosaic,
        glitch2_teal_orange,
        glitch2_solarization,
        glitch2_refraction,
        glitch2_cracked,
        glitch2_mapping;

        // filter types keyed by constant name
        private static final Map<String, FilterType> byName = new HashMap<>();

        static {
            // Runs once when the enum class initialises, after all constants exist. EnumSet.allOf
            // iterates in declaration order, and constant names are unique, so each put adds one
            // new entry and the map ends with one key per constant.
            for (FilterType filterType : EnumSet.allOf(FilterType.class)) {
                byName.put(filterType.name(), filterType);
            }
        }

        // returns the filter type with the given name, or null
        public static FilterType fromName(String name) {
            // A single HashMap lookup. Null or unknown names return null, and matching is
            // case-sensitive, so "sepia" does not find SEPIA.
            return byName.get(name);
        }
    }

    // available filters
    public static ArrayList getPrimaryFilters() {
        // Each call creates a new builder, so every caller gets its own list. Entries keep the
        // order in which they are added.
        FilterListBuilder builder = new FilterListBuilder();
        // The first entry pairs "None" with NO_FILTER, which createFilter turns into a null filter
        // instead of an image effect.
        builder.add("None", FilterType.NO_FILTER, false);
        builder.add("Sepia", FilterType.SEPIA, false);
        builder.add("Grayscale", FilterType.GRAYSCALE, false);
        builder.add("Beauty", FilterType.BEAUTY, false);
        builder.add("Color Balance",FilterType.COLOR_BALANCE, false);
        builder.add("Vibrance", FilterType.VIBRANCE, false);
        builder.add("False Color", FilterType.FALSE_COLOR, false);
        builder.add("Amatorka", FilterType.LOOKUP_AMATORKA, false);
        builder.add("RGB", FilterType.RGB, false);
        builder.add("White Balance", FilterType.WHITE_BALANCE, false);
        builder.add( "Vignette", FilterType.VIGNETTE, false);
        builder.add( "Hue", FilterType.HUE, false);
        builder.add("Gamma", FilterType.GAMMA, false);
        builder.add("Exposure", FilterType.EXPOSURE, false);
        builder.add("Zoom Blur", FilterType.ZOOM_BLUR, false);
        builder.add("Gaussian Blur", FilterType.GAUSSIAN_BLUR, false);
        builder.add("Box Blur", FilterType.BOX_BLUR, false);
        builder.add("Bilateral Blur",  FilterType.BILATERAL_BLUR, false);
        builder.add( "Sobel Edge Detection", FilterType.SOBEL_EDGE_DETECTION, false);
        builder.add( "Emboss", FilterType.EMBOSS, false);
        builder.add( "Posterize", FilterType.POSTERIZE, false);
        builder.add("CGA Color Space", FilterType.CGA_COLORSPACE, false);
        builder.add( "Sketch", FilterType.SKETCH, false);
        builder.add("Halftone", FilterType.HALFTONE, false);
        builder.add( "Weak Pixel Inclusion", FilterType.WEAK_PIXEL_INCLUSION, false);
        builder.add( "Toon", FilterType.TOON, false);
        builder.add("Smooth Toon", FilterType.SMOOTH_TOON, false);
        builder.add( "Highlight Shadow", FilterType.HIGHLIGHT_SHADOW, false);
        builder.add("Monochrome", FilterType.MONOCHROME, false);
        builder.add( "Crosshatch", FilterType.CROSSHATCH, false);
        builder.add( "Dilation", FilterType.DILATION, false);
        builder.add("Bulge Distortion", FilterType.BULGE_DISTORTION, false);
        builder.add("Glass Sphere", FilterType.GLASS_SPHERE, false);
        builder.add( "Haze", FilterType.HAZE, false);
        builder.add("Laplacian", FilterType.LAPLACIAN, false);
        builder.add("Solarize", FilterType.SOLARIZE, false);
        builder.add("Invert", FilterType.INVERT, false);
        builder.add("Pixelation", FilterType.PIXELATION, false);
        builder.add("Kuwahara", FilterType.KUWAHARA, false);
        // The raw ArrayList holds one EffectItem per add call above. Every entry in this list
        // passes false as the last argument.
        return builder.items;
    }

    /**
     * Collects EffectItem entries in call order. Both list methods return this builder's items
     * field as it stands, not a copy, so later changes to the returned list change that same
     * object.
     */
    public static class FilterListBuilder {
        /**
         * Declared as a raw, public, mutable ArrayList, so the compiler does not check element
         * types and callers must cast when reading entries.
         */
        public ArrayList items = new ArrayList<>();

        public void add(String name, FilterType filterType, boolean isPro) {
            // Each add creates one EffectItem from the label, type and flag and appends it.
            // Nothing checks for duplicates, so the same label or type can appear more than once.
            items.add(new EffectItem(name, filterType, isPro));
        }
    }

    /**
     * Mixes encoded glitch effects with shader and render filters in one list, in a new list on
     * every call. Unlike the primary list, some entries pass true as the flag.
     */
    public static ArrayList getGlitchFilters() {
        FilterListBuilder builder = new FilterListBuilder();
        builder.add("None", FilterType.NO_FILTER, false);
        builder.add("ascii art", FilterType.glitch2_ascii_art, false);
        builder.add("barrel blur", FilterType.glitch2_barrelblur, false);
        builder.add("blackwhite", FilterType.glitch_blackwhite, false);
        builder.add("blackwhite #2", FilterType.glitch_blackwhite_two, false);
        builder.add("blur", FilterType.glitch_glitch_burr, false);
        // "blushing" is the first entry here with the flag set to true. Other entries with true
        // include cracked, droste, night vision and pageCurl.
        builder.add("blushing", FilterType.glitch_blushing, true);
        builder.add("bokehdisc", FilterType.glitch_bokehdisc, false);
        builder.add("catless", FilterType.glitch_catlessglitch, false);
        builder.add("colorblind simulation", FilterType.glitch2_colorblindsimulation, false);
        builder.add("cartoon", FilterType.glitch2_cartoon, false);
        builder.add("cracked", FilterType.glitch2_cracked, true);
        builder.add("crosshatch", FilterType.glitch2_crosshatch, false);
        builder.add("crt curve", FilterType.glitch_crtcurve, false);
        builder.add("crt screen", FilterType.glitch_crtscreen, false);
        builder.add("dawn bringer", FilterType.glitch_dawn_bringer, false);
        builder.add("dizzy", FilterType.glitch_dizzy, false);
        builder.add("double wh", FilterType.glitch_double_wh, false);
        builder.add("droste", FilterType.glitch_droste, true);
        builder.add("distorted tv", FilterType.glitch2_distortedtv, false);
        builder.add("distortion", FilterType.glitch_a_distortion, false);
        builder.add("distoblue", FilterType.glitch_glitchy_distortion, false);
        builder.add("esque", FilterType.glitch2_lichtenstein_esque, false);
        builder.add("endless", FilterType.glitch_num7_4, true);
        builder.add("fiveguys", FilterType.glitch_num7_2, false);
        builder.add("flash", FilterType.glitch_flash, false);
        // Labels do not follow type names: "frosted #1" is glitch_num7_1, and both frosted-glass
        // types below carry the label "frosted #2", told apart only by type and flag.
        builder.add("frosted #1", FilterType.glitch_num7_1, false);
        builder.add("frosted #2", FilterType.glitch2_a_frosted_glass, false);
        builder.add("frosted #2", FilterType.glitch2_frosted_glass, true);
        builder.add("game", FilterType.glitch_game, false);
        builder.add("gray twins", FilterType.glitch_greyscalemirrored, false);
        builder.add("inside", FilterType.glitch_num7_3, false);
        builder.add("interlaced", FilterType.glitch_interlaced_glitch, false);
        builder.add("legofied", FilterType.glitch2_legofied, false);
        builder.add("line", FilterType.glitch_line_glitch, false);
        builder.add("ldt", FilterType.glitch_lowbit_vs_dither_vs_truecolor, false);
        builder.add("mirror4", FilterType.glitch_mirror_four, false);
        builder.add("mirrorx", FilterType.glitch_mirror_mix, false);
        builder.add("mirror9", FilterType.glitch_mirror_nine, false);
        builder.add("mirror2", FilterType.glitch_mirror_two, false);
        builder.add("mock", FilterType.glitch_mock_glitch, false);
        builder.add("money", FilterType.glitch_money, false);
        builder.add("monitor", FilterType.glitch_monitor, false);
        builder.add("night vision", FilterType.glitch2_night_vision, true);
        builder.add("noise line", FilterType.glitch_noise_line, false);
        builder.add("nostalgia", FilterType.glitch_nostalgia, false);
        builder.add("old tv", FilterType.glitch_oldtv, false);
        builder.add("orange blue", FilterType.glitch2_blue_orange, false);
        builder.add("pixel game", FilterType.glitch_pixelgame, false);
        builder.add("pixel shift", FilterType.glitch_pixelshift, false);
        builder.add("pixelated edges", FilterType.glitch2_pixelated_edges, false);
        builder.add("pixelize", FilterType.glitch2_pixelize, false);
        builder.add("pointillize", FilterType.glitch2_pointillize, false);
        builder.add("polygonization", FilterType.glitch2_polygonization, false);
        builder.add("psych glass", FilterType.glitch_psychedelicglass, false);
        builder.add("psych trio", FilterType.glitch_psychedeliclondon, false);
        builder.add("psych pixels", FilterType.glitch_psychedelicshader, false);
        builder.add("raindrops", FilterType.glitch_raindrops, false);
        builder.add("raindrops on window", FilterType.glitch_raindropsonwindow, true);
        builder.add("refraction", FilterType.glitch2_refraction, false);
        builder.add("ripple", FilterType.glitch_ripple, false);
        builder.add("rotoscope", FilterType.glitch_rotoscope_249_chars, false);
        builder.add("scanlines", FilterType.glitch_scanlines, false);
        builder.add("scanvibrate ", FilterType.glitch_scanvibrate, false);
        builder.add("scary ", FilterType.glitch_scary, false);
        builder.add("shadowing", FilterType.glitch_shadowing, false);
        builder.add("solarization", FilterType.glitch2_solarization, false);
        builder.add("spect", FilterType.glitch_zxspectrumloader, false);
        builder.add("sq lines", FilterType.glitch_mr0110, false);
        builder.add("sunny", FilterType.glitch_num7_6, false);
        builder.add("swirled", FilterType.glitch_num7_5, false);
        builder.add("tape", FilterType.glitch_a_tape, false);
        builder.add("teal orange", FilterType.glitch2_teal_orange, false);
        builder.add("tile mosaic", FilterType.glitch2_tile_mosaic, false);
        builder.add("triangle mosaic", FilterType.glitch2_triangles_mosaic, false);
        builder.add("tracking", FilterType.glitch_a_tracking, false);
        builder.add("triple flash", FilterType.glitch_tripleflash, false);
        builder.add("twins", FilterType.glitch_num7_7, false);
        builder.add("vhs", FilterType.glitch2_vhsfilter, false);
        builder.add("vhs one", FilterType.glitch2_vhs_onefiveyear, false);
        builder.add("vhs #2", FilterType.glitch_vhs, false);
        builder.add("volumetric", FilterType.glitch_fake_volumetirc, false);
        builder.add("wavy", FilterType.glitch_glitch, false);
        builder.add("xray", FilterType.glitch_xray, false);
        builder.add("zoom", FilterType.glitch_zoom, false);
        // From here the entries are effects that are not encoded. Their slider handling comes from
        // the class-specific adjusters, and FIRE, FIREFLIES and BOKEH have no branch of their own
        // in FilterAdjuster.
        builder.add("circleScan", FilterType.CIRCLESCAN, false);
        builder.add("cube", FilterType.CUBE, false);
        builder.add("chromatic", FilterType.CHROMATIC, false);
        builder.add("chromaticScale", FilterType.CHROMATICSCALE, false);
        builder.add("doorWay", FilterType.DOORWAY, false);
        builder.add("hot", FilterType.HOTIMG, false);
        builder.add("pageCurl", FilterType.INVERTEDPAGECURL, true);
        builder.add("pinWheel", FilterType.PINWHEEL, false);
        builder.add("rotationalBlur", FilterType.ROTATIONALBLUR, false);
        builder.add("zoomFar", FilterType.ZOOMFAR, false);
        builder.add("snow", FilterType.SNOW, false);
        builder.add("edge glow", FilterType.EDGE_GLOW, false);
        builder.add("smoke", FilterType.SMOKE, false);
        builder.add("shake", FilterType.SHAKE, false);
        builder.add("polka dot", FilterType.POLKA_DOT, false);
        builder.add("bokeh", FilterType.BOKEH, false);
        builder.add("rainbow #2", FilterType.GLITCH, false);
        builder.add("old tv #2", FilterType.OLD_TV_SCREEN, false);
        builder.add("fire", FilterType.FIRE, false);
        builder.add("fireflies", FilterType.FIREFLIES, false);
        builder.add("fake3D", FilterType.FAKE3D, false);
        builder.add("soulScale", FilterType.SOULSCALE, false);
        builder.add("hexagon", FilterType.HEXAGON_MOSAIC, false);
        builder.add("mirror", FilterType.MIRROR, false);
        builder.add("relief", FilterType.RELIEF, false);
        builder.add("enchanter", FilterType.NIPPLE_ENCHANTER, false);
        builder.add("rainbow", FilterType.RAINBOW, false);
        builder.add("vhs", FilterType.VHS, false);
        builder.add("colorify", FilterType.COLOR_BLEND_ALT, false);
        builder.add("black & white", FilterType.BLACK_WHITE, false);
        builder.add("casting", FilterType.CASTING, false);
        builder.add("chromatic aberration", FilterType.CHROMATIC_ABERRATION, false);
        // glitch_tripleblur builds an EncodedFilter in createFilter. It has no case in
        // GlitchQualityAdjuster, so its slider uses that adjuster's default range of -10..10,
        // which gives 0 at 50%.
        builder.add("triple blur", FilterType.glitch_tripleblur , false);
        return builder.items;
    }

    // allow modifying a filter
    public static class FilterAdjuster {
        /**
         * Chosen once in the constructor and never changed afterwards. It is null when the
         * filter's class matches no branch.
         */
        private final Adjuster adjuster;

        /**
         * Branches are tested from top to bottom, and the first instanceof match wins, so if one
         * listed class extends another, the subclass must be tested first. The adjusters are inner
         * classes, so each new call here uses this FilterAdjuster as the enclosing instance. A
         * null filter matches no branch and leaves adjuster null.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            if (filter instanceof GPUImageSepiaToneFilter) {
                adjuster = new SepiaAdjuster().bind(filter);
            } else if (filter instanceof GPUImageGammaFilter) {
                adjuster = new GammaAdjuster().bind(filter);
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                adjuster = new SobelAdjuster().bind(filter);
            } else if (filter instanceof GPUImageEmbossFilter) {
                adjuster = new EmbossAdjuster().bind(filter);
            } else if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new SharpenAdjuster().bind(filter);
            } else if (filter instanceof GPUImageHueFilter) {
                adjuster = new HueAdjuster().bind(filter);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                adjuster = new PosterizeAdjuster().bind(filter);
            } else if (filter instanceof GPUImagePixelationFilter) {
                adjuster = new PixelationAdjuster().bind(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster().bind(filter);
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = new HighlightShadowAdjuster().bind(filter);
            } else if (filter instanceof GPUImageMonochromeFilter) {
                adjuster = new MonochromeAdjuster().bind(filter);
            } else if (filter instanceof GPUImageOpacityFilter) {
                adjuster = new OpacityAdjuster().bind(filter);
            } else if (filter instanceof GPUImageRGBFilter) {
                adjuster = new RgbAdjuster().bind(filter);
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = new WhiteBalanceAdjuster().bind(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster().bind(filter);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                adjuster = new GaussianBlurAdjuster().bind(filter);
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                adjuster = new CrosshatchAdjuster().bind(filter);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = new BulgeDistortionAdjuster().bind(filter);
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                adjuster = new GlassSphereAdjuster().bind(filter);
            } else if (filter instanceof GPUImageHazeFilter) {
                adjuster = new HazeAdjuster().bind(filter);
            } else if (filter instanceof GPUImageSphereRefractionFilter) {
                adjuster = new SphereRefractionAdjuster().bind(filter);
            } else if (filter instanceof GPUImageSwirlFilter) {
                adjuster = new SwirlAdjuster().bind(filter);
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                adjuster = new ColorBalanceAdjuster().bind(filter);
            } else if (filter instanceof GPUImageLevelsFilter) {
                adjuster = new LevelsAdjuster().bind(filter);
            } else if (filter instanceof GPUImageBilateralBlurFilter) {
                adjuster = new BilateralBlurAdjuster().bind(filter);
            } else if (filter instanceof GPUImageTransformFilter) {
                adjuster = new TransformAdjuster().bind(filter);
            } else if (filter instanceof GPUImageSolarizeFilter) {
                adjuster = new SolarizeAdjuster().bind(filter);
            } else if (filter instanceof GPUImageVibranceFilter) {
                adjuster = new VibranceAdjuster().bind(filter);

            } else if (filter instanceof render.filters.CubeFilter) {
                // Classes from render.filters, app.filter, app.shader and app.data are written in
                // full, which keeps the two GlitchFilter classes apart.
                // render.filters.GlitchFilter gets ChromaticAdjuster, and app.filter.GlitchFilter
                // gets GlitchAdjuster.
                adjuster = new CubeAdjuster().bind(filter);
            } else if (filter instanceof render.filters.DoorwayFilter) {
                adjuster = new DoorwayAdjuster().bind(filter);
            } else if (filter instanceof render.filters.ZoomFarFilter) {
                adjuster = new ZoomFarAdjuster().bind(filter);
            } else if (filter instanceof render.filters.HotImgFilter) {
                adjuster = new HotImgAdjuster().bind(filter);
            } else if (filter instanceof render.filters.RadialWipeFilter) {
                adjuster = new CircleScanAdjuster().bind(filter);
            } else if (filter instanceof render.filters.GlitchFilter) {
                adjuster = new ChromaticAdjuster().bind(filter);
            } else if (filter instanceof render.filters.ChromaticAberrationFilter) {
                adjuster = new ChromaticScaleAdjuster().bind(filter);
            } else if (filter instanceof render.filters.PinwheelFilter) {
                adjuster = new PinwheelAdjuster().bind(filter);
            } else if (filter instanceof render.filters.PageCurlFilter) {
                adjuster = new PageCurlAdjuster().bind(filter);
            } else if (filter instanceof render.filters.RotationalBlurFilter) {
                adjuster = new RotationalBlurAdjuster().bind(filter);
            } else if (filter instanceof render.filters.BeautyFilter) {
                adjuster = new BeautyAdjuster().bind(filter);
            } else if (filter instanceof app.filter.GlitchFilter) {
                adjuster = new GlitchAdjuster().bind(filter);
            } else if (filter instanceof app.filter.SobelEdgeFilter) {
                adjuster = new EdgeGlowAdjuster().bind(filter);
            } else if (filter instanceof app.filter.SnowFilter) {
                adjuster = new SnowAdjuster().bind(filter);
            } else if (filter instanceof app.shader.ChromaticFilter) {
                adjuster = new ShakeAdjuster().bind(filter);
            } else if (filter instanceof app.shader.PixelateFilter) {
                adjuster = new PolkaDotAdjuster().bind(filter);
            } else if (filter instanceof app.filter.SmokeFilter) {
                adjuster = new SmokeAdjuster().bind(filter);
            } else if (filter instanceof app.data.EncodedFilter) {
                // Every EncodedFilter shares this one adjuster, which reads the filter's type on
                // each adjust call to choose the range.
                adjuster = new GlitchQualityAdjuster().bind(filter);
            } else if (filter instanceof app.data.FrostedGlassFilter) {
                adjuster = new FrostedGlassAdjuster().bind(filter);
            } else {
                // Filters without a branch, such as GPUImageGrayscaleFilter or
                // GPUImageFilterGroup, end up here, and adjust then does nothing for them.
                adjuster = null;
            }
        }

        /**
         * The percentage is passed through unchecked. The adjusters map it linearly, so 0 and 100
         * reach the ends of each range, and values outside 0..100 go past them; for example, 150
         * on Hue gives 540. With a null adjuster the call does nothing.
         */
        public void adjust(int percentage) {
            if (adjuster != null) {
                adjuster.adjust(percentage);
            }
        }

        /**
         * Base class for every adjuster. Each subclass casts getFilter() to the one class that
         * FilterAdjuster matched it to, so binding an adjuster to another filter class would fail
         * with ClassCastException at the first adjust call.
         */
        private static abstract class Adjuster {
            private GPUImageFilter filter;

            /**
             * Returns this so that construction and binding fit in one expression in
             * FilterAdjuster's constructor. Calling bind again replaces the previous target.
             */
            public Adjuster bind(GPUImageFilter filter) {
                this.filter = filter;
                return this;
            }

            /**
             * Receives the raw slider value. Each subclass converts it with scale or scaleInt and
             * writes one or two setters on the bound filter.
             */
            public abstract void adjust(int percentage);

            /**
             * Returns the filter given to bind. It is null until bind runs, and FilterAdjuster
             * always calls bind right after construction.
             */
            public GPUImageFilter getFilter() {
                return filter;
            }

            // allow the scaling of the value
            protected float scale(int percentage, float min, float max) {
                // A linear map into [min, max] in float arithmetic. For example, 50 on -3..3 gives
                // (6*50)/100 - 3 = 0, and 25 on 0..360 gives 90. Nothing clamps the result.
                return ((max - min) * percentage)/100.0f + min;
            }

            protected int scaleInt(int percentage, int min, int max) {
                // The integer version truncates the division before adding min. So 33 on 1..25
                // gives (24*33)/100 + 1 = 7 + 1 = 8, and within 0..100 only 100 reaches max
                // exactly.
                return ((max - min) * percentage)/100 + min;
            }
        }

        /**
         * Sepia intensity runs over 0..2, so 50% gives 1.0 and 100% gives 2.0.
         */
        private class SepiaAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageSepiaToneFilter)getFilter()).setIntensity(scale(percentage, 0.0f, 2.0f));
            }
        }

        /**
         * Gamma runs over 0..3, and 0% sets gamma to 0. The factory's starting gamma of 2.0
         * corresponds to about 66.7%.
         */
        private class GammaAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageGammaFilter)getFilter()).setGamma(scale(percentage, 0.0f, 3.0f));
            }
        }

        /**
         * Line size runs over 0..5; for example, 40% gives 2.0.
         */
        private class SobelAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageSobelEdgeDetectionFilter)getFilter()).setLineSize(scale(percentage, 0.0f, 5.0f));
            }
        }

        /**
         * Emboss intensity runs over 0..4, so 25% gives 1.0.
         */
        private class EmbossAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageEmbossFilter)getFilter()).setIntensity(scale(percentage, 0.0f, 4.0f));
            }
        }

        /**
         * Bound only when the filter is a GPUImageSharpenFilter. Sharpness runs over 0..5, so 60%
         * gives 3.0.
         */
        private class SharpenAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageSharpenFilter)getFilter()).setSharpness(scale(percentage, 0.0f, 5.0f));
            }
        }

        /**
         * Hue runs over 0..360 degrees, and 25% gives the factory's starting hue of 90.
         */
        private class HueAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageHueFilter)getFilter()).setHue(scale(percentage, 0.0f, 360.0f));
            }
        }

        /**
         * Uses scaleInt so that the level count stays a whole number: 0% gives 1 level, 50% gives
         * 13 and 100% gives 25.
         */
        private class PosterizeAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImagePosterizeFilter)getFilter()).setColorLevels(scaleInt(percentage, 1, 25));
            }
        }

        /**
         * Pixel size runs over 1..100, so 0% keeps the minimum of 1 and 50% gives 50.5.
         */
        private class PixelationAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImagePixelationFilter)getFilter()).setPixel(scale(percentage, 1.0f, 100.0f));
            }
        }

        /**
         * The -3..3 range is centred on zero, so 50% gives 0, the factory's starting exposure.
         */
        private class ExposureAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageExposureFilter)getFilter()).setExposure(scale(percentage, -3.0f, 3.0f));
            }
        }

        /**
         * Highlights and shadows both take the same value from one slider; for example, 30% sets
         * both to 0.3.
         */
        private class HighlightShadowAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageHighlightShadowFilter)getFilter()).setHighlights(scale(percentage, 0.0f, 1.0f));
                ((GPUImageHighlightShadowFilter)getFilter()).setShadows(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Intensity runs over 0..1, and 100% matches the factory's starting value of 1.0.
         */
        private class MonochromeAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageMonochromeFilter)getFilter()).setIntensity(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Opacity runs over 0..1: 100% matches the starting 1.0, and 0% gives 0.
         */
        private class OpacityAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageOpacityFilter)getFilter()).setOpacity(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Only the blue multiplier moves, over 0..1. Red and green keep the 1.0 they were created
         * with.
         */
        private class RgbAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageRGBFilter)getFilter()).setBlue(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Temperature runs over 2000..8000, and 50% gives 5000, the factory's starting value. The
         * tint is never set.
         */
        private class WhiteBalanceAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageWhiteBalanceFilter)getFilter()).setTemperature(scale(percentage, 2000.0f, 8000.0f));
            }
        }

        /**
         * Only the vignette start moves, over -0.5..0.7: 0% gives -0.5 and 100% gives 0.7. The
         * centre, colour and end stay as created.
         */
        private class VignetteAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageVignetteFilter)getFilter()).setVignetteStart(scale(percentage, -0.5f, 0.7f));
            }
        }

        /**
         * Blur size runs over 0..10, so 20% gives 2.0.
         */
        private class GaussianBlurAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageGaussianBlurFilter)getFilter()).setBlurSize(scale(percentage, 0.0f, 10.0f));
            }
        }

        /**
         * Spacing runs over 0..0.06 and line width over 0..0.006, and both move together, so width
         * always stays a tenth of spacing. For example, 50% gives 0.03 and 0.003.
         */
        private class CrosshatchAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageCrosshatchFilter)getFilter()).setCrossHatchSpacing(scale(percentage, 0.0f, 0.06f));
                ((GPUImageCrosshatchFilter)getFilter()).setLineWidth(scale(percentage, 0.0f, 0.006f));
            }
        }

        /**
         * Radius over 0..1 and scale over -1..1 share one percentage. At 50% the radius is 0.5 and
         * the scale is 0; at 100% both are 1.
         */
        private class BulgeDistortionAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageBulgeDistortionFilter)getFilter()).setRadius(scale(percentage, 0.0f, 1.0f));
                ((GPUImageBulgeDistortionFilter)getFilter()).setScale(scale(percentage, -1.0f, 1.0f));
            }
        }

        /**
         * Only the radius moves, over 0..1, so 75% gives 0.75. Other sphere settings keep the
         * values they were created with.
         */
        private class GlassSphereAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageGlassSphereFilter)getFilter()).setRadius(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Distance and slope both map to -0.3..0.3 from the same percentage, so they are always
         * equal; 50% sets both to 0.
         */
        private class HazeAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageHazeFilter)getFilter()).setDistance(scale(percentage, -0.3f, 0.3f));
                ((GPUImageHazeFilter)getFilter()).setSlope(scale(percentage, -0.3f, 0.3f));
            }
        }

        /**
         * The refractive index runs over 0..1. The sphere's radius and centre keep the values they
         * were created with.
         */
        private class SphereRefractionAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageSphereRefractionFilter)getFilter()).setRefractiveIndex(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * The swirl angle runs over 0..2, so 50% gives 1.0.
         */
        private class SwirlAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageSwirlFilter)getFilter()).setAngle(scale(percentage, 0.0f, 2.0f));
            }
        }

        /**
         * Midtones get three values from one percentage by integer-dividing it by 1, 2 and 3
         * first. For example, 75 gives 0.75, then 37 gives 0.37 and 25 gives 0.25. Shadows and
         * highlights are left unchanged.
         */
        private class ColorBalanceAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageColorBalanceFilter)getFilter()).setMidtones(new float[] {
                        scale(percentage, 0.0f, 1.0f),
                        scale((percentage / 2), 0.0f, 1.0f),
                        scale((percentage / 3), 0.0f, 1.0f)
                });
            }
        }

        /**
         * Only the middle level moves, over 0..1, with the minimum fixed at 0 and the maximum at
         * 1. This also replaces the factory's starting middle of 3.0.
         */
        private class LevelsAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageLevelsFilter)getFilter()).setMin(0.0f, scale(percentage, 0.0f, 1.0f), 1.0f);
            }
        }

        /**
         * The distance normalisation factor runs over -15..15, so 50% gives 0.
         */
        private class BilateralBlurAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageBilateralBlurFilter)getFilter()).setDistanceNormalizationFactor(scale(percentage, -15.0f, 15.0f));
            }
        }

        /**
         * Turns the percentage into a 0..360 degree rotation about the z axis, so 25% rotates by
         * 90 degrees and 100% comes back to the starting orientation.
         */
        private class TransformAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                // The local variable named scale does not hide the scale method, because Java
                // keeps variable and method names in separate namespaces.
                float scale = scale(percentage, 0.0f, 360.0f);
                // setRotateM writes all 16 entries of this column-major 4x4 matrix from offset 0,
                // so nothing from an earlier transform carries over.
                float[] matrix = new float[4*4];
                Matrix.setRotateM(matrix, 0, scale, 0.0f, 0.0f, 1.0f);
                ((GPUImageTransformFilter)getFilter()).setTransform3D(matrix);
            }
        }

        /**
         * The threshold runs over 0..1, so 30% gives 0.3.
         */
        private class SolarizeAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageSolarizeFilter)getFilter()).setThreshold(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * The -1.2..1.2 range is centred on zero, so 50% gives 0.
         */
        private class VibranceAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((GPUImageVibranceFilter)getFilter()).setVibrance(scale(percentage, -1.2f, 1.2f));
            }
        }

        /**
         * Progress runs over 0..1 and equals percentage/100; for example, 40% gives 0.4.
         */
        private class CubeAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.CubeFilter)getFilter()).setProgress(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Uses the same 0..1 progress mapping as CubeAdjuster, for DoorwayFilter.
         */
        private class DoorwayAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.DoorwayFilter)getFilter()).setProgress(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Zoom runs over 0..100, so its value equals the percentage; for example, 37% gives 37.0.
         */
        private class ZoomFarAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.ZoomFarFilter)getFilter()).setZoom(scale(percentage, 0.0f, 100.0f));
            }
        }

        /**
         * Intensity runs over 0..10, so 10% gives 1.0.
         */
        private class HotImgAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.HotImgFilter)getFilter()).setIntensity(scale(percentage, 0.0f, 10.0f));
            }
        }

        /**
         * Drives RadialWipeFilter, which the CIRCLESCAN type creates, by setting its progress over
         * 0..1.
         */
        private class CircleScanAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.RadialWipeFilter)getFilter()).setProgress(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Drives render.filters.GlitchFilter, created for CHROMATIC, by setting its timer to a
         * value over 0..1.
         */
        private class ChromaticAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.GlitchFilter)getFilter()).setTimer(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Only the red scale moves, over 1..2, so 0% gives 1.0 and 50% gives 1.5.
         */
        private class ChromaticScaleAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.ChromaticAberrationFilter)getFilter()).setScaleR(scale(percentage, 1.0f, 2.0f));
            }
        }

        /**
         * Progress runs over 0..1, following the same mapping as the other transition adjusters.
         */
        private class PinwheelAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.PinwheelFilter)getFilter()).setProgress(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Drives the PageCurlFilter that INVERTEDPAGECURL creates, with progress over 0..1.
         */
        private class PageCurlAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.PageCurlFilter)getFilter()).setProgress(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * The angle range -12..14 is not centred on zero: 50% gives 1.0, and zero falls at about
         * 46.2%.
         */
        private class RotationalBlurAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.RotationalBlurFilter)getFilter()).setAngle(scale(percentage, -12.0f, 14.0f));
            }
        }

        /**
         * Beauty intensity runs over 0..1 and equals percentage/100.
         */
        private class BeautyAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((render.filters.BeautyFilter)getFilter()).setIntensity(scale(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * Drives app.filter.GlitchFilter, created for GLITCH. scaleInt keeps the sample count a
         * whole number; for example, 50% gives (39*50)/100 + 1 = 20.
         */
        private class GlitchAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((app.filter.GlitchFilter)getFilter()).setNumSamples(scaleInt(percentage, 1, 40));
            }
        }

        /**
         * Edge width runs over 0.1..2.0, so it never reaches 0 for inputs in 0..100; 50% gives
         * 1.05.
         */
        private class EdgeGlowAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((app.filter.SobelEdgeFilter)getFilter()).setEdgeWidth(scale(percentage, 0.1f, 2.0f));
            }
        }

        /**
         * Density runs over 0.1..2.0, the same mapping as EdgeGlowAdjuster, so 50% gives 1.05.
         */
        private class SnowAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((app.filter.SnowFilter)getFilter()).setDensity(scale(percentage, 0.1f, 2.0f));
            }
        }

        /**
         * SHAKE creates ChromaticFilter, whose offset this sets over 0..0.5; for example, 20%
         * gives 0.1.
         */
        private class ShakeAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((app.shader.ChromaticFilter)getFilter()).setOffset(scale(percentage, 0.0f, 0.5f));
            }
        }

        /**
         * POLKA_DOT creates PixelateFilter, whose fractional width runs over 0.005..0.05; 50%
         * gives 0.0275.
         */
        private class PolkaDotAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((app.shader.PixelateFilter)getFilter()).setFractionalWidth(scale(percentage, 0.005f, 0.05f));
            }
        }

        /**
         * Intensity runs over 0..0.95, so even 100% stays just below 1.0.
         */
        private class SmokeAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((app.filter.SmokeFilter)getFilter()).setIntensity(scale(percentage, 0.0f, 0.95f));
            }
        }

        /**
         * A single adjuster serves every EncodedFilter. Only the range depends on the type, and
         * the amount is the only value it writes.
         */
        private class GlitchQualityAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                // each encoded filter type maps the percentage onto its own range; unlisted types use -10..10
                float minScale = -10.0f;
                float maxScale = 10.0f;
                // Reads the type field of the bound filter on every call. A type with no case here
                // keeps -10..10; glitch_tripleblur is one such type, and 50% then gives 0.
                switch(((app.data.EncodedFilter)getFilter()).type) {
                    case glitch2_cracked:
                    case glitch_glitch_burr:
                    case glitch_blackwhite:
                    case glitch_raindrops:
                    case glitch_raindropsonwindow:
                    case glitch_monitor:
                    case glitch_vhs:
                    case glitch_mr0110:
                    case glitch_num7_2:
                    case glitch_num7_3:
                    case glitch_psychedelicglass:
                    case glitch_num7_4:
                    case glitch_num7_5:
                    case glitch_num7_6:
                    case glitch_num7_7:
                    case glitch_glitchy_distortion:
                    case glitch_droste:
                    case glitch_num7_1:
                    case glitch_scanlines:
                    case glitch_oldtv:
                    case glitch_flash:
                    case glitch_greyscalemirrored:
                    case glitch_scanvibrate:
                    case glitch_tripleflash:
                    case glitch_game:
                    case glitch_lowbit_vs_dither_vs_truecolor:
                    case glitch_zoom:
                    case glitch_xray:
                    case glitch2_vhs_onefiveyear:
                    case glitch_double_wh:
                    case glitch_pixelgame:
                    case glitch_pixelshift:
                    case glitch_psychedeliclondon:
                    case glitch_money:
                    case glitch2_tile_mosaic:
                    case glitch_shadowing:
                    case glitch_ripple:
                        // This largest group shares -8..10, so 50% gives (18*50)/100 - 8 = 1
                        // rather than 0.
                        minScale = -8.0f;
                        maxScale = 10.0f;
                        break;
                    // The range -3..7 gives 2 at 50%.
                    case glitch_blackwhite_two:
                        minScale = -3.0f;
                        maxScale = 7.0f;
                        break;
                    // This narrow range gives (1.25*50)/100 - 0.25 = 0.375 at 50%.
                    case glitch_mock_glitch:
                        minScale = -0.25f;
                        maxScale = 1.0f;
                        break;
                    // The range -0.25..0.5 gives 0.125 at 50% and reaches 0 at about 33.3%.
                    case glitch_mirror_mix:
                        minScale = -0.25f;
                        maxScale = 0.5f;
                        break;
                    // The range -0.25..0.4 gives 0.075 at 50%.
                    case glitch_mirror_two:
                        minScale = -0.25f;
                        maxScale = 0.4f;
                        break;
                    case glitch_a_distortion:
                        minScale = -2.0f;
                        maxScale = 10.0f;
                        break;
                    case glitch_a_tracking:
                    case glitch_interlaced_glitch:
                        minScale = -4.0f;
                        maxScale = 10.0f;
                        break;
                    case glitch_glitch:
                    case glitch_line_glitch:
                    case glitch2_cartoon:
                        minScale = -6.0f;
                        maxScale = 10.0f;
                        break;
                    case glitch_psychedelicshader:
                        minScale = -6.0f;
                        maxScale = 14.0f;
                        break;
                    case glitch_scary:
                        minScale = -9.0f;
                        maxScale = 10.0f;
                        break;
                    // The range -15..17 is 32 units wide, so each percent moves the amount by
                    // 0.32, and 50% gives 1.
                    case glitch_blushing:
                        minScale = -15.0f;
                        maxScale = 17.0f;
                        break;
                    // One of the few ranges here that starts at 0, so the amount never goes
                    // negative for inputs in 0..100; 50% gives 1.
                    case glitch_rotoscope_249_chars:
                        minScale = 0.0f;
                        maxScale = 2.0f;
                        break;
                    case glitch_dawn_bringer:
                        minScale = -10.0f;
                        maxScale = 16.0f;
                        break;
                    // Over 0..1 the amount equals percentage/100; for example, 25% gives 0.25.
                    case glitch_crtcurve:
                        minScale = 0.0f;
                        maxScale = 1.0f;
                        break;
                    case glitch_dizzy:
                    case glitch_crtscreen:
                    case glitch2_night_vision:
                    case glitch2_blue_orange:
                        minScale = -3.0f;
                        maxScale = 5.0f;
                        break;
                    // The range -8.2..9.2 gives (17.4*50)/100 - 8.2 = 0.5 at 50%.
                    case glitch_zxspectrumloader:
                        minScale = -8.2f;
                        maxScale = 9.2f;
                        break;
                    case glitch_a_tape:
                        minScale = -4.0f;
                        maxScale = 8.0f;
                        break;
                    // The range -10..20 gives 5 at 50% and reaches 0 at about 33.3%.
                    case glitch2_refraction:
                        minScale = -10.0f;
                        maxScale = 20.0f;
                        break;
                    case glitch2_vhsfilter:
                        minScale = -6.0f;
                        maxScale = 12.0f;
                        break;
                    case glitch2_polygonization:
                        minScale = -10.0f;
                        maxScale = 12.0f;
                        break;
                    case glitch_fake_volumetirc:
                        minScale = -1.0f;
                        maxScale = 5.0f;
                        break;
                    case glitch2_teal_orange:
                    case glitch2_triangles_mosaic:
                        minScale = -6.0f;
                        maxScale = 8.0f;
                        break;
                    // These six types share -2..4, which gives 1 at 50% and reaches 0 at about
                    // 33.3%.
                    case glitch_catlessglitch:
                    case glitch_mirror_four:
                    case glitch2_colorblindsimulation:
                    case glitch_noise_line:
                    case glitch_mirror_nine:
                    case glitch_nostalgia:
                        minScale = -2.0f;
                        maxScale = 4.0f;
                        break;
                    case glitch2_barrelblur:
                        minScale = -2.0f;
                        maxScale = 3.0f;
                        break;
                    case glitch2_lichtenstein_esque:
                        minScale = -2.0f;
                        maxScale = 6.0f;
                        break;
                    case glitch2_solarization:
                    case glitch2_pointillize:
                    case glitch2_legofied:
                    case glitch2_distortedtv:
                        minScale = -4.0f;
                        maxScale = 6.0f;
                        break;
                    case glitch2_crosshatch:
                        minScale = -5.0f;
                        maxScale = 7.0f;
                        break;
                    case glitch2_pixelated_edges:
                        minScale = -2.0f;
                        maxScale = 8.0f;
                        break;
                    case glitch2_pixelize:
                        minScale = -5.0f;
                        maxScale = 10.0f;
                        break;
                    case glitch2_ascii_art:
                        minScale = -1.0f;
                        maxScale = 2.0f;
                        break;
                    case glitch_bokehdisc:
                        minScale = -10.0f;
                        maxScale = 14.0f;
                        break;
                }
                ((app.data.EncodedFilter)getFilter()).setAmount(scale(percentage, minScale, maxScale));
            }
        }

        /**
         * Serves both frosted-glass types, setting intensity over 0..5, so 20% gives 1.0.
         */
        private class FrostedGlassAdjuster extends Adjuster {
            @Override
            public void adjust(int percentage) {
                ((app.data.FrostedGlassFilter)getFilter()).setIntensity(scale(percentage, 0.0f, 5.0f));
            }
        }
    }
}
