/*
 * A full-screen dialog that shows the cut-out (the overlay bitmap) over a chosen background in an
 * ObveLioView. The view is sized to the photo's aspect, which keeps the single width scale in
 * toView and toPhoto valid for both axes. Background list taps, gallery picks and colour-picker
 * changes all go through onBackgroundSelected, which replaces the base image, fill colour and
 * background layer. Save exports at the photo's size and converts layer matrices from view pixels
 * to photo pixels. Closing the view in any way then tells the listener the renderer is ready
 * again.
 */
package online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.v.ObveLioView;
import com.dravidex.collagemaker.v.colorpicker.ColorPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.assets.AppConfig;
import app.assets.AssetCatalog;
import app.assets.ImageFileUtils;
import app.assets.PhotoState;
import app.model.BackgroundAdapter;

/**
 * Puts the cut-out over another background: a listed or gallery photo, transparency, a colour or the
 * photo itself. Both layers can be moved, scaled and turned; Save hands back the picture at the photo's
 * size with the layer matrices in photo pixels.
 */
public class ReplaceBackgroundFragment extends DialogFragment implements BackgroundAdapter.BackgroundListener,
        ColorPickerView.OnColorChangedListener {

    /**
     * Receives the exported picture and two background matrices: one in photo pixels and the raw
     * one in view pixels. onRendererReady is called from onDestroyView, so it follows Save and
     * Close alike.
     */
    public interface OnBackgroundListener {
        void onBackgroundReplaced(Bitmap result, Matrix foregroundMatrix, Matrix backgroundMatrix, String backgroundName,
                                  Matrix backgroundImageMatrix);

        void onForegroundEdited(Bitmap foreground);

        void onRendererReady();
    }

    /**
     * Provides the edit bitmap, the overlay cut-out and its crop matrix. It must be set through
     * show before the view is created.
     */
    private PhotoState state;
    private OnBackgroundListener listener;
    private ObveLioView backgroundView;
    private ProgressBar loadingView;
    /**
     * Holds the path of the last background chosen. It stays null when Save comes before any pick.
     */
    private String backgroundName;
    private BackgroundAdapter adapter;
    private ColorPickerView colorPicker;

    public static ReplaceBackgroundFragment show(AppCompatActivity activity, PhotoState state, OnBackgroundListener listener) {
        ReplaceBackgroundFragment fragment = new ReplaceBackgroundFragment();
        fragment.state = state;
        fragment.listener = listener;
        fragment.show(activity.getSupportFragmentManager(), "ReplaceBackgroundFragment");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.replace_background_layout, container, false);
        backgroundView = view.findViewById(R.id.replaceBackgroundView);
        loadingView = view.findViewById(R.id.replaceBackgroundLoading);
        // The spinner stays hidden until setBusy shows it.
        loadingView.setVisibility(View.GONE);
        Bitmap photo = state.getEditBitmap();
        backgroundView.setImageBitmap(photo);
        View area = (View) backgroundView.getParent();
        // Posting waits for layout, so the area has real width and height to fit the photo into.
        area.post(() -> {
            // The preview takes the photo's aspect inside the area, as toView/toPhoto and exportBitmap expect.
            float fit = Math.min(area.getWidth() / (float) photo.getWidth(), area.getHeight() / (float) photo.getHeight());
            ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
            params.width = Math.round(photo.getWidth() * fit);
            params.height = Math.round(photo.getHeight() * fit);
            backgroundView.setLayoutParams(params);
            // The second post runs after the new layout params take effect, so toView reads the
            // resized width when it turns the crop matrix into view pixels.
            backgroundView.post(() -> backgroundView.loadBitmaps(state.getOverlayBitmap(), null, toView(state.getCropMatrix())));
        });
        RecyclerView list = view.findViewById(R.id.rvReplaceBackground);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The catalogue names are shown in list order. The custom slot at index 3 is later
        // replaced by a gallery file path.
        List<String> names = AssetCatalog.getBackgroundNames();
        names.set(4, "solid_color"); // the colour slot: hidden while "temp_color", and nothing else opens the colour picker
        list.setAdapter(adapter = new BackgroundAdapter(requireActivity(), names, this));
        adapter.selectedColor = Color.WHITE; // its swatch until a colour is picked
        colorPicker = view.findViewById(R.id.replaceBackgroundColorPicker);
        colorPicker.setOnColorChangedListener(this);
        view.findViewById(R.id.replaceBackgroundSave).setOnClickListener(v -> save());
        view.findViewById(R.id.replaceBackgroundClose).setOnClickListener(v -> dismiss());
        return view;
    }

    /** Photo px to view px. */
    private Matrix toView(Matrix photoMatrix) {
        Matrix matrix = new Matrix(photoMatrix);
        float scale = backgroundView.getWidth() / (float) state.getEditBitmap().getWidth();
        matrix.postScale(scale, scale);
        return matrix;
    }

    private Matrix toPhoto(Matrix viewMatrix) {
        Matrix matrix = new Matrix(viewMatrix);
        float scale = state.getEditBitmap().getWidth() / (float) backgroundView.getWidth();
        matrix.postScale(scale, scale);
        return matrix;
    }

    private void save() {
        Bitmap photo = state.getEditBitmap();
        // Exports at the photo's full size, whatever the size of the view.
        Bitmap result = backgroundView.exportBitmap(photo.getWidth(), photo.getHeight());
        Matrix foregroundMatrix = toPhoto(backgroundView.getForegroundSticker().getMatrix());
        // With no background layer, both background matrices are null. Otherwise the raw
        // view-pixel matrix is copied and also converted to photo pixels.
        Matrix backgroundImageMatrix = backgroundView.getBackgroundSticker() != null
                ? new Matrix(backgroundView.getBackgroundSticker().getMatrix()) : null;
        Matrix backgroundMatrix = backgroundImageMatrix != null ? toPhoto(backgroundImageMatrix) : null;
        dismiss();
        listener.onBackgroundReplaced(result, foregroundMatrix, backgroundMatrix, backgroundName, backgroundImageMatrix);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener.onRendererReady();
    }

    /**
     * A bitmap becomes the new background; without one, "SET_TO_BEGINNING" brings back the photo
     * itself and any other path shows transparency behind the cut-out. A colour other than the
     * overlay code fills over the base.
     */
    @Override
    public void onBackgroundSelected(Bitmap background, String path, int color) {
        backgroundName = path;
        Bitmap photo = state.getEditBitmap();
        backgroundView.setCustomBackgroundColor(color);
        // The previous background layer is removed before the new base is set, so an old image
        // does not stay behind a colour, the photo or transparency.
        backgroundView.setBackgroundSticker(null);
        if (background != null) {
            backgroundView.loadBitmaps(null, background, null);
        } else {
            // A new ARGB_8888 bitmap starts fully transparent, giving the clear base at the
            // photo's size.
            backgroundView.setImageBitmap("SET_TO_BEGINNING".equals(path) ? photo
                    : Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888));
        }
        backgroundView.invalidate();
    }

    @Override
    public void onReset() {
        // Resetting brings back the photo as the base with the overlay code, which leaves no
        // colour fill.
        onBackgroundSelected(null, "SET_TO_BEGINNING", AppConfig.overlayColorCode);
    }

    /**
     * 0 (gallery slot): a photo from the gallery goes to the custom slot and becomes the background.
     * 2 (colour slot): shows or hides the colour picker. 1 (the last slot, "more") is not joined.
     */
    @Override
    public void onSpecialSelected(int index) {
        if (index == 0) {
            // Opens any image through the BaseActivity's launcher. The result arrives in
            // onPhotoPicked, so the host activity must be a BaseActivity.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            ((BaseActivity) requireActivity()).activityLauncher.launch(intent, this::onPhotoPicked);
        } else if (index == 2) {
            // Each tap flips the picker between shown and gone.
            colorPicker.setVisibility(colorPicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private void onPhotoPicked(ActivityResult result) {
        // A cancelled pick or a missing URI leaves everything as it was.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        // Copies the picked image into a cache file named by the current time, so each pick gets a
        // new file.
        File file = new File(requireContext().getCacheDir(), "background_" + System.currentTimeMillis());
        try (InputStream in = requireContext().getContentResolver().openInputStream(result.getData().getData());
             OutputStream out = new FileOutputStream(file)) {
            ImageFileUtils.copyStream(in, out);
        } catch (Exception e) {
            // On a copy error the method returns before touching the list, so the current
            // background stays.
            e.printStackTrace();
            return;
        }
        // The custom slot shows the new file and is selected before the background changes.
        adapter.items.set(3, file.getPath());
        adapter.setSelectedIndex(3);
        adapter.notifyDataSetChanged();
        // Loads the file with its orientation applied and passes the overlay code, so no colour is
        // filled over it.
        onBackgroundSelected(ImageFileUtils.loadOrientedBitmap(getContext(), file.getPath()), file.getPath(), AppConfig.overlayColorCode);
    }

    /** The picked colour becomes a plain background and the colour slot's swatch. */
    @Override
    public void onColorChanged(int color) {
        // The swatch colour and the selection of the colour slot update before the background
        // redraws.
        adapter.selectedColor = color;
        adapter.setSelectedIndex(4);
        adapter.notifyDataSetChanged();
        // Because the path is not "SET_TO_BEGINNING", the base is a transparent bitmap that the
        // picked colour then fills.
        onBackgroundSelected(null, "solid_color", color);
    }

    @Override
    public void onPremiumRequired() {
    }

    @Override
    public void setBusy(boolean busy, boolean changeIcon) {
        // Only the spinner reacts. The changeIcon argument is not read here.
        loadingView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
