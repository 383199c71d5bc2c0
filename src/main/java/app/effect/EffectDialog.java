/*
 * Shows a full-screen dialog where the user previews one filter, effect, tone curve or preset on a
 * copy of the photo at most 800 pixels wide or high, then renders the choice on the full photo.
 * The dialog must be opened through show, which hands over the photo state and listeners. Four
 * tabs swap the adapter of a single list; each adapter calls back with a position, and select
 * records a filter or a preset. Every change goes through render, which draws a filter at once or
 * runs a preset through the GL pipeline and reports back through a callback.
 */
package app.effect;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.tools.imageprocessing.FastImageProcessingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Consumer;

import app.assets.AppConfig;
import app.assets.PhotoState;
import base.EffectRenderTask;
import callbacks.BitmapReadyCallback;
import filter.FilterPreset;
import filter.FilterUtils;
import gpu.GpuImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import renderer.EffectRenderer;
import rendering.RenderPipeline;

/**
 * The effects picker: filters, effects, tone curves (from assets/curves) and preset looks, each previewed on the
 * photo. The slider drives the chosen filter's adjuster, the preset sliders its group's parameters; Apply hands the
 * photo with the effect to the listener, Cancel hands null. A premium entry asks for premium instead.
 */
public class EffectDialog extends DialogFragment {

    /** Asked to take the user to premium (or, in the dialogs that share it, to close). */
    public interface DismissListener {
        void requestDismiss();
    }

    public interface OnPremiumRequiredListener extends DismissListener {
    }

    public interface OnEffectListener {
        /** The photo with the effect applied, or null when the user cancelled. */
        void onEffectApplied(Bitmap bitmap);

        void onSaveRequested(boolean save, String resolution);
    }

    private static final String CURVES_FOLDER = "curves";

    private PhotoState imageState;
    private OnPremiumRequiredListener premiumListener;
    private OnEffectListener effectListener;

    /**
     * This is the full-size edit bitmap, rendered only on Apply; previewSource is the scaled copy
     * drawn on every slider move.
     */
    private Bitmap source;
    private Bitmap previewSource;
    private ImageView preview;
    private SeekBar intensity;
    private View presetSliders;
    private RecyclerView list;
    private FastImageProcessingView glView;
    /**
     * The pipeline is also passed to the preset adapter along with glView; render clears its
     * targets before each preset run.
     */
    private final RenderPipeline pipeline = new RenderPipeline();
    private EffectRenderer renderer;

    /**
     * After select, at most one of filter and preset is set; adjuster is created only for filter
     * types FilterFactory supports.
     */
    private GPUImageFilter filter;
    private FilterFactory.FilterAdjuster adjuster;
    private FilterPreset preset;
    private ArrayList filterItems;
    private ArrayList effectItems;
    private ArrayList<String> curveNames;
    private ArrayList presets;

    /**
     * The fields are set on the new instance before show, so they exist when onCreateView runs;
     * they are not saved in a Bundle.
     */
    public static EffectDialog show(AppCompatActivity activity, PhotoState imageState,
                                    OnPremiumRequiredListener premiumListener, OnEffectListener effectListener) {
        EffectDialog dialog = new EffectDialog();
        dialog.imageState = imageState;
        dialog.premiumListener = premiumListener;
        dialog.effectListener = effectListener;
        dialog.show(activity.getSupportFragmentManager(), "EffectDialog");
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the window full screen on black; the window is reached only when a dialog
            // exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system without show(), it has no photo or listeners, so it closes.
        if (imageState == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.effect_dialog, container, false);
        source = imageState.getEditBitmap();
        previewSource = scaledForPreview(source);
        // ThumbnailUtils crops to the centre and scales to 100×100; the same thumbnail is shared
        // by all four adapters.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(source, 100, 100);
        renderer = new EffectRenderer(requireActivity());

        preview = view.findViewById(R.id.effectPreview);
        intensity = view.findViewById(R.id.effectIntensity);
        presetSliders = view.findViewById(R.id.effectPresetSliders);
        glView = view.findViewById(R.id.effectGlView);
        list = view.findViewById(R.id.effectList);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        preview.setImageBitmap(previewSource);

        filterItems = FilterFactory.getPrimaryFilters();
        effectItems = FilterFactory.getGlitchFilters();
        curveNames = curveNames();
        FilterEffectAdapter filterAdapter = new FilterEffectAdapter(
                (position, longPress) -> onEffectItemSelected((EffectItem) filterItems.get(position)),
                filterItems, requireActivity(), thumbnail);
        ItemEffectAdapter effectAdapter = new ItemEffectAdapter(
                (position, longPress) -> onEffectItemSelected((EffectItem) effectItems.get(position)),
                effectItems, requireActivity(), thumbnail);
        StringEffectAdapter curveAdapter = new StringEffectAdapter(
                (position, longPress) -> onCurveSelected(curveNames.get(position)), curveNames, requireActivity(), thumbnail);
        EffectListAdapter presetAdapter = new EffectListAdapter(this::onPresetSelected, requireActivity(), thumbnail,
                glView, pipeline);
        // onPresetSelected reads this list by the position the preset adapter reports, so both
        // must hold the presets in the same order.
        presets = FilterUtils.getPresets(requireActivity());

        view.findViewById(R.id.effectTabFilters).setOnClickListener(v -> showList(filterAdapter));
        view.findViewById(R.id.effectTabEffects).setOnClickListener(v -> showList(effectAdapter));
        view.findViewById(R.id.effectTabCurves).setOnClickListener(v -> showList(curveAdapter));
        view.findViewById(R.id.effectTabPresets).setOnClickListener(v -> showList(presetAdapter));
        view.findViewById(R.id.effectApply).setOnClickListener(v -> apply());
        view.findViewById(R.id.effectCancel).setOnClickListener(v -> cancel());
        // This listener fires on every progress change, including setProgress from code. adjuster
        // is null for curves, presets and unsupported filters, so the slider then does nothing.
        intensity.setOnSeekBarChangeListener(new SliderListener(progress -> {
            if (adjuster != null) {
                adjuster.adjust(progress);
                showPreview();
            }
        }));
        bindPresetSlider(view, R.id.presetBrightness, FilterPreset.brightnessKey);
        bindPresetSlider(view, R.id.presetContrast, FilterPreset.contrastKey);
        bindPresetSlider(view, R.id.presetSaturation, FilterPreset.saturationKey);
        bindPresetSlider(view, R.id.presetLevels, FilterPreset.levelsKey);
        // The Filters tab is shown first.
        showList(filterAdapter);
        return view;
    }

    private ArrayList<String> curveNames() {
        ArrayList<String> names = new ArrayList<>();
        names.add("None");
        try {
            // Entries are stored as asset paths such as curves/name, which onCurveSelected passes
            // to loadFilter; if listing fails, only None remains.
            for (String name : requireContext().getAssets().list(CURVES_FOLDER)) {
                names.add(CURVES_FOLDER + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

    private static Bitmap scaledForPreview(Bitmap bitmap) {
        // A 4000×3000 photo gives scale 800/4000 = 0.2 and becomes 800×600; a 500×300 photo gives
        // min(1, 1.6) = 1 and keeps its size.
        float scale = Math.min(1f, 800f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, …) keeps a very thin image from scaling to zero pixels, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private void showList(RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
    }

    private void bindPresetSlider(View view, int id, String key) {
        SeekBar slider = view.findViewById(id);
        slider.setOnSeekBarChangeListener(new SliderListener(progress -> {
            if (preset != null) {
                // The slider value goes to the preset's task under key; showPreview renders that
                // same task object, so the change appears in the next render.
                preset.getFilter().setParameter(key, progress);
                showPreview();
            }
        }));
    }

    private void select(GPUImageFilter newFilter, FilterPreset newPreset) {
        filter = newFilter;
        preset = newPreset;
        // Clearing the adjuster and hiding the slider here means only onEffectItemSelected brings
        // them back.
        adjuster = null;
        intensity.setVisibility(View.GONE);
        presetSliders.setVisibility(newPreset != null ? View.VISIBLE : View.GONE);
    }

    private void onEffectItemSelected(EffectItem item) {
        // For a premium item the listener is asked for premium, and the current choice stays as it
        // was.
        if (item.premium && !AppConfig.isPremium()) {
            premiumListener.requestDismiss();
            return;
        }
        FilterFactory.FilterType type = item.getEffect();
        // Filters are created from the enum constant's name. A null result leaves the preview
        // unfiltered, and both a null result and an unsupported type leave the slider hidden.
        select(FilterFactory.createFilter(requireContext(), type.name(), null), null);
        if (filter != null && FilterFactory.isSupported(type)) {
            adjuster = new FilterFactory.FilterAdjuster(filter);
            // setProgress(50) runs the slider listener only when the progress actually changes, so
            // the explicit adjust call below covers the case where it was already 50.
            intensity.setProgress(50);
            adjuster.adjust(intensity.getProgress());
            intensity.setVisibility(View.VISIBLE);
        }
        showPreview();
    }

    private void onCurveSelected(String name) {
        // None is first in the list and clears the filter, so the preview shows the plain photo.
        select(name.equals("None") ? null : FilterFactory.loadFilter(requireContext(), name), null);
        showPreview();
    }

    private void onPresetSelected(int position) {
        FilterPreset selected = (FilterPreset) presets.get(position);
        // A preset with its enabled flag set is treated as premium here.
        if (selected.enabled && !AppConfig.isPremium()) {
            premiumListener.requestDismiss();
            return;
        }
        // Position 0 is treated as no preset: it returns the preview to the plain photo and hides
        // the preset sliders.
        select(null, position == 0 ? null : selected);
        showPreview();
    }

    private void showPreview() {
        render(previewSource, preview::setImageBitmap);
    }

    /** Draws the chosen filter or preset over the bitmap; with none chosen, the bitmap is handed on as it is. */
    private void render(Bitmap bitmap, Consumer<Bitmap> done) {
        // filter is checked first; select never leaves both filter and preset set.
        if (filter != null) {
            renderer.setFilter(filter);
            done.accept(renderer.render(bitmap, false));
        } else if (preset != null) {
            EffectRenderTask task = preset.getFilter();
            // The result arrives later, when the callback fires, so done may run after this method
            // returns; the index 0 is not used here.
            task.setCallback(new BitmapReadyCallback((result, index) -> done.accept(result), 0));
            GpuImageFilter input = new GpuImageFilter(glView, bitmap);
            input.addTarget(task);
            // Earlier inputs are removed so only this bitmap flows into the task; requestRender
            // then triggers the pass.
            pipeline.clearTargets();
            pipeline.addFilter(input);
            pipeline.startRendering();
            glView.requestRender();
        } else {
            done.accept(bitmap);
        }
    }

    private void apply() {
        // Renders the full-size source, not the preview; dismiss waits for the result, which for a
        // preset comes from the callback.
        render(source, result -> {
            effectListener.onEffectApplied(result);
            dismiss();
        });
    }

    private void cancel() {
        // null tells the listener the user cancelled.
        effectListener.onEffectApplied(null);
        dismiss();
    }

    private static class SliderListener implements SeekBar.OnSeekBarChangeListener {
        private final Consumer<Integer> onChange;

        SliderListener(Consumer<Integer> onChange) {
            this.onChange = onChange;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so changes made from code also re-render.
            onChange.accept(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
