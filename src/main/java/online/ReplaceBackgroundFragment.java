package online;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.v.ObveLioView;

import app.assets.AppConfig;
import app.assets.AssetCatalog;
import app.assets.PhotoState;
import app.model.BackgroundAdapter;

/**
 * Puts the cut-out over another background: a listed photo, transparency, a colour or the photo
 * itself. Both layers can be moved, scaled and turned; Save hands back the picture at the photo's
 * size with the layer matrices in photo pixels.
 */
public class ReplaceBackgroundFragment extends DialogFragment implements BackgroundAdapter.BackgroundListener {

    public interface OnBackgroundListener {
        void onBackgroundReplaced(Bitmap result, Matrix foregroundMatrix, Matrix backgroundMatrix, String backgroundName,
                                  Matrix backgroundImageMatrix);

        void onForegroundEdited(Bitmap foreground);

        void onRendererReady();
    }

    private PhotoState state;
    private OnBackgroundListener listener;
    private ObveLioView backgroundView;
    private ProgressBar loadingView;
    private String backgroundName;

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
        loadingView.setVisibility(View.GONE);
        Bitmap photo = state.getEditBitmap();
        backgroundView.setImageBitmap(photo);
        backgroundView.post(() -> backgroundView.loadBitmaps(state.getOverlayBitmap(), null, toView(state.getCropMatrix())));
        RecyclerView list = view.findViewById(R.id.rvReplaceBackground);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new BackgroundAdapter(requireActivity(), AssetCatalog.getBackgroundNames(), this));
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
        Bitmap result = backgroundView.exportBitmap(photo.getWidth(), photo.getHeight());
        Matrix foregroundMatrix = toPhoto(backgroundView.getForegroundSticker().getMatrix());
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
        backgroundView.setBackgroundSticker(null);
        if (background != null) {
            backgroundView.loadBitmaps(null, background, null);
        } else {
            backgroundView.setImageBitmap("SET_TO_BEGINNING".equals(path) ? photo
                    : Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888));
        }
        backgroundView.invalidate();
    }

    @Override
    public void onReset() {
        onBackgroundSelected(null, "SET_TO_BEGINNING", AppConfig.overlayColorCode);
    }

    @Override
    public void onSpecialSelected(int index) {
    }

    @Override
    public void onPremiumRequired() {
    }

    @Override
    public void setBusy(boolean busy, boolean changeIcon) {
        loadingView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }
}
