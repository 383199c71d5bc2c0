/*
 * Lets the user combine a second picture with the current photo as a double exposure, previewed
 * live in a GL view, and returns the result through OnExposureListener. Blend sources come from a
 * fixed background strip, the device gallery, a paged remote catalog with categories and search,
 * or files already downloaded to a cache folder. The chosen source is decoded on the GL thread,
 * scaled, and shown with either a desaturated copy of the overlay or the original picture as the
 * image source. Shared state lives in the PhotoState given to show(): onCreateView reads it to
 * restore the last source, intensity, type, transform and background color, and the save path
 * writes it back. Gallery and remote lists load on single-thread executors and post their results
 * to the main looper, which drops stale pages. Side panels slide in and out with paired animators,
 * and the end of each height animation refits the GL view to the remaining space.
 */
package collage.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.activity.result.ActivityResult;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assets.AppConfig;
import app.assets.AssetCatalog;
import app.assets.CacheFileScanner;
import app.assets.EndlessScrollListener;
import app.assets.ImageFileUtils;
import app.assets.ImageUtils;
import app.assets.PhotoState;
import app.assets.PrefsHelper;
import app.concurrent.AsyncRunner;
import app.effect.EffectDialog;
import filter.FilterUtils;
import app.render.RenderContext;
import segmentation.DialogHost;
import app.model.PhotoItem;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.activity.EraseActivity;
import com.dravidex.collagemaker.util.NpaGridLayoutManager;
import com.dravidex.collagemaker.v.DxView;
import com.dravidex.collagemaker.v.colorpicker.ColorPickerView;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.nativePort.CGENativeLibrary;

/**
 * A full-screen dialog fragment that is also the callback target for its own adapters: background
 * strip clicks, category chips, blend type chips, grid picks through DialogHost, and color picker
 * changes all come back into this class and end in onImageSelected, onTypeSelected or setBgColor.
 */
public class DoubleExposureDialog extends DialogFragment implements DialogHost, BackgroundAdapter.BackgroundListener, CategoryAdapter.CategoryListener, DoubleExposureTypeAdapter.DoubleExposureTypeListener, ColorPickerView.OnColorChangedListener {
    /**
     * Shared with the caller and set only through show() or setDataModel before the view is
     * created. Quality holds the intensity, orientation holds the blend type index, font name
     * holds the blend source path, mode holds the background color and locked holds the
     * original-picture choice.
     */
    PhotoState dataModel;
    public OnExposureListener resultListener;
    DxView dxView; ImageView compareView;
    /**
     * True when the original picture is the image source and false when grayBitmap is. Starts from
     * dataModel.isLocked(), is flipped by the two toggle buttons, and is written back with
     * setLocked in saveComposite.
     */
    boolean isOriginalShown;
    private RecyclerView categoriesRecycler;
    RecyclerView galleryRecycler; PhotoGridAdapter galleryAdapter;
    LottieAnimationView tutorialAnimation;
    private static final int ANIMATION_DURATION = 300;
    androidx.appcompat.app.AlertDialog tutorialDialog;
    int tutorialStep = 0;
    /**
     * Registered with the native library in onCreateView before any filter runs. loadImage decodes
     * the requested name as a file path, and loadImageOK recycles that bitmap when the library
     * reports it has taken the image, so no Java reference is left holding it.
     */
    public CGENativeLibrary.LoadImageCallback imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            return BitmapFactory.decodeFile(name);
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            bmp.recycle();
        }
    };
    LinearLayout photoListLayout,galleryListLayout;
    RecyclerView photoRecycler;
    RelativeLayout photoLoadingView;
    PhotoDownloadAdapter photoAdapter;
    EndlessScrollListener photoScrollListener;
    EndlessScrollListener galleryScrollListener;
    BackgroundAdapter blendAdapter;
    RelativeLayout colorPickerContainer;  ColorPickerView colorPickerView;
    String imagePath,currentSource;
    /**
     * Desaturated overlay built by createGrayscaleBitmap and used as the image source while
     * isOriginalShown is false. When that method falls back, this field is the overlay bitmap
     * itself, which is why onDestroy compares the two before recycling.
     */
    Bitmap grayBitmap;
    TextView changeBgColorLabel,useOriginalLabel;
    /**
     * Starts at AppConfig.overlayColorCode, which setBgColor ignores and saveComposite treats as
     * "no fill", so the sentinel means no background color has been chosen.
     */
    int bgColor = AppConfig.overlayColorCode;
    /**
     * Set in onCreateView when the stored mode is a real color. The next loadBlendImage uses it to
     * reapply that saved color once instead of taking the palette color, then clears it.
     */
    boolean hasPendingColor = false;
    androidx.appcompat.app.AlertDialog loadingDialog;
    RelativeLayout changeBgColorLayout,useOriginalLayout, dxLayoutWrapper;
    PowerMenu powerMenu;
    ViewGroup parentContainer;
    private DoubleExposureTypeAdapter blendTypeAdapter;
    /**
     * Both lists are synchronized wrappers created in onCreateView and shared with the grid
     * adapters. Photo pages are appended on the main thread; gallery items are appended from the
     * background thread.
     */
    List photoItems; List galleryItems;
    DownloadedPhotoAdapter downloadedAdapter;
    List downloadedItems;
    EffectDialog.DismissListener dismissListener;
    File cacheDir;
    private CategoryAdapter categoryAdapter;
    /**
     * Tag and category sent with every catalog request. fetchPhotos copies both when a request
     * starts and compares the copies when the result arrives, so a filter change made in between
     * causes the late page to be thrown away.
     */
    String tagFilter = "all";
    String categoryFilter = "all";
    /**
     * One-shot guard so applyZOrderFix changes the surface only once per dialog instance.
     */
    boolean zOrderFixed = false;

    SeekBar intensitySeekBar;

    @Override
    public void onCategorySelected(String category) {
        // A category pick drops any search tag, so the request filters by category alone.
        // Resetting the scroll listener to page 0 lets endless paging start again, and
        // loadPhotoPage(0) clears photoItems before fetching the first page of the new category.
        tagFilter = "";
        categoryFilter = category;
        photoScrollListener.reset(0, false);
        photoAdapter.notifyDataSetChanged();
        loadPhotoPage(0);
    }

    @Override
    public void onPickerRequested(boolean fromGallery) {
        // A true flag opens the remote photo panel; any other request opens the menu that offers a
        // gallery or web source.
        if (fromGallery) {
            showPhotoList();
        } else {
            showPowerMenu();
        }
    }

    @Override
    public void onTypeSelected(int position) {
        // The index is persisted through setOrientation, and onCreateView reads it back to
        // preselect the same type. The blend type itself is taken from the adapter's selected item
        // subtitle, and updateMatrix redraws with it.
        dataModel.setOrientation(position);

        dxView.setBlendType(blendTypeAdapter.getSelectedItem().subtitle);
        dxView.updateMatrix();

        blendTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Writes nothing to the bundle and does not call the superclass. Fields set through show() are
     * therefore not part of saved state, and a recreated instance reaches onCreateView with a null
     * dataModel and dismisses itself.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @NonNull
    public static DoubleExposureDialog show(AppCompatActivity activity, PhotoState dataModel, @NonNull EffectDialog.DismissListener dismissListener, OnExposureListener resultListener) {
        DoubleExposureDialog fragment = new DoubleExposureDialog();
        fragment.setDataModel(dataModel);
        fragment.setResultListener(resultListener);
        fragment.dismissListener = dismissListener;
        fragment.show(activity.getSupportFragmentManager(), "DoubleExposureDialog");
        return fragment;
    }

    public void setDataModel(PhotoState dataModel) {
        this.dataModel = dataModel;
    }

    public void setResultListener(OnExposureListener resultListener) {
        this.resultListener = resultListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle state) {
        // Back presses close the topmost open panel first, checking in this order: remote photo
        // list, gallery, then color picker. With no panel open, the user is asked to confirm
        // discarding, and only "yes" dismisses the dialog.
        return new Dialog(getActivity(), getTheme()) {
            // Handle backPressed
            @Override
            public void onBackPressed() {
                if (photoListLayout.getVisibility() == View.VISIBLE) {
                    hidePhotoList();
                } else if (galleryListLayout.getVisibility() == View.VISIBLE) {
                    hideGalleryPanel();
                } else if (colorPickerContainer.getVisibility() == View.VISIBLE) {
                    hideColorPanel();
                } else {
                    AlertDialog.Builder dialog;
                    dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.dialog_discard_title).setPositiveButton(android.R.string.yes, (d, i) -> {
                        // Both the prompt and this fragment are dismissed only while the host
                        // activity exists and is not finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            d.dismiss();
                            dismiss();
                        }
                    }).setNegativeButton(android.R.string.no, (d, i) -> d.dismiss());
                    dialog.create().show();
                }
            }
        };
    }

    /**
     * The flag and list are filled on the worker thread and read in onCategoriesLoaded on the main
     * thread. Calling shutdown right after execute still lets the one queued task run; the
     * executor then stops its thread when that task is done.
     */
    private void loadCategories() {

        // Background Thread
        AtomicBoolean statusInternet = new AtomicBoolean(false);

        List<String> categories = new ArrayList<>();

        setLoading(true, false);

        // Executor oluştur
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Background thread'de çalışacak işlemler
        executor.execute(() -> fetchCategories(statusInternet, categories));
        executor.shutdown();

    }

    /**
     * Page 0 starts from an empty list. Marking the gallery scroll listener as loading blocks
     * further onLoadMore calls until onGalleryLoaded clears it, whatever the outcome.
     */
    private void loadGalleryPage(int i) {
        AtomicBoolean statusInternet = new AtomicBoolean(false);
        setLoading(true, false);
        if (i == 0) galleryItems.clear();
        galleryScrollListener.setLoading(true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> fetchGalleryPhotos(i, statusInternet));
        executor.shutdown();
    }

    /**
     * The flag reports whether listing succeeded, not whether a network was reached. The
     * main-thread callback is posted on success and on failure, so the loading state is always
     * cleared.
     */
    private void fetchGalleryPhotos(int i, AtomicBoolean statusInternet) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            if (getContext() != null) {
                // Items are added from the background thread, which is why galleryItems is a
                // synchronized list. getGalleryImages lists the whole gallery, so only page 0 adds.
                if (i == 0) galleryItems.addAll(ImageUtils.getGalleryImages(getContext(), i));
                statusInternet.set(true);
            }
        } catch (Exception e) {
            statusInternet.set(false);
            e.printStackTrace();
        }
        mainHandler.post(() -> onGalleryLoaded(statusInternet, i));
    }

    /**
     * A failure or an empty gallery calls setLoading with isEmpty true, which hides the photo list
     * layout and the spinner and leaves the gallery panel closed. Otherwise the recycled view pool
     * is cleared so old holders are not rebound, and the panel slides in only for the first page.
     */
    private void onGalleryLoaded(AtomicBoolean statusInternet, int i) {
        if (!statusInternet.get() || galleryItems.size() == 0) {
            setLoading(false, true);
            galleryScrollListener.setLoading(false);
        } else {
            setLoading(false, false);
            galleryRecycler.getRecycledViewPool().clear();
            galleryAdapter.notifyDataSetChanged();
            galleryScrollListener.setLoading(false);
            if (i == 0) showGalleryPanel();
        }
    }

    /**
     * Same flow as the gallery: the spinner is shown, page 0 empties photoItems, and the scroll
     * listener stays in loading state until onPhotosLoaded runs on the main thread.
     */
    private void loadPhotoPage(int i) {
        // Background Thread
        AtomicBoolean statusInternet = new AtomicBoolean(false);
        setLoading(true, false);
        if (i == 0) {
            photoItems.clear();
        }
        photoScrollListener.setLoading(true);
        // Executor oluştur
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Background thread'de çalışacak işlemler
        executor.execute(() -> fetchPhotos(i, statusInternet));
        executor.shutdown();
    }

    /**
     * Any failure, including a null response object or a missing key, lands in a catch block and
     * leaves the flag false. Names are added in array order, so if parsing stops partway the names
     * already read stay in the list and onCategoriesLoaded appends its fallback entry after them.
     */
    private void fetchCategories(AtomicBoolean statusInternet, List<String> categories) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        JSONObject response = ImageUtils.fetchJsonObject(AppConfig.dxPhotoCategoriesUrl, true, AppConfig.dxCategoriesKey);

        try {
            JSONArray categoriesArray = response.getJSONArray("categories");

            if (categoriesArray == null) {
                statusInternet.set(false);
            }
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject categoryObj = categoriesArray.getJSONObject(i);
                categories.add(categoryObj.getString("name"));
            }
            statusInternet.set(true);
        } catch (JSONException e) {
            e.printStackTrace();
            statusInternet.set(false);
        } catch (Exception e) {
            statusInternet.set(false);
        }
        mainHandler.post(() -> onCategoriesLoaded(statusInternet, categories));
    }

    /**
     * The spinner is hidden before the activity check so it does not stay on after detach. The
     * adapter's list is replaced outright, which also replaces the initial one-entry list;
     * showPhotoList reads a count of exactly one as "not loaded yet" and fetches again.
     */
    private void onCategoriesLoaded(AtomicBoolean statusInternet, List<String> categories) {
        setLoading(false, false);
        if (getActivity() == null) return;
        if (!statusInternet.get()) {
            // On failure a single "No Service" entry is appended, so a total failure leaves one
            // chip, and the next showPhotoList will request categories again.
            categories.add("No Service");
            categoriesRecycler.getRecycledViewPool().clear();
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
            ImageUtils.showToastOnUiThread(getActivity(), AppConfig.tempStickerPath, Toast.LENGTH_LONG);
        } else {
            categoriesRecycler.getRecycledViewPool().clear();
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs on the main thread only for results whose filters still match. The grid is refreshed
     * even on failure, so items from earlier pages stay visible, and the scroll listener is
     * released last so paging can continue.
     */
    private void onPhotosLoaded(AtomicBoolean statusInternet) {
        setLoading(false, false);
        photoRecycler.getRecycledViewPool().clear();
        photoAdapter.notifyDataSetChanged();
        if (!statusInternet.get()) {
            if (getActivity() != null) ImageUtils.showToastOnUiThread(getActivity(), AppConfig.cachedFontPath, Toast.LENGTH_SHORT);
        }
        photoScrollListener.setLoading(false);
    }

    /**
     * The filters are copied before the request, so the form fields and the later staleness check
     * use the same values. The page number is sent as text, for example page 3 becomes "3". The
     * flag becomes true only after a successful response is decrypted and parsed; HTTP errors and
     * IO or JSON exceptions leave it false and the loaded list empty.
     */
    private void fetchPhotos(int i, AtomicBoolean statusInternet) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String pageTag = tagFilter;
        String pageCategory = categoryFilter;
        List<PhotoItem> loaded = new ArrayList<>();
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("tag", pageTag)
                    .add("cat", pageCategory)
                    .add("page", i + "")
                    .add("pk", "")
                    .build();
            Request request = new Request.Builder().url(AppConfig.dxPhotosUrl).post(formBody).build();
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            if (response.isSuccessful()) {
                // Read and decrypt the response
                String jsonResponse = ImageUtils.decryptAes((response.body() != null ? response.body().string() : null), AppConfig.dxPhotosKey);
                // The body is decrypted with the catalog key before JSON parsing; a null body is
                // passed as null to the decrypt helper.
                JSONArray photosArray = new JSONObject(jsonResponse).getJSONArray("photos");

                if (photosArray != null) {
                    for (int j = 0; j < photosArray.length(); j++) {

                        JSONObject photoObject = photosArray.getJSONObject(j);
                        int id = photoObject.getInt("id");
                        String fontName = photoObject.getString("original");
                        String thumb = photoObject.getString("thumbnail");
                        String tag = photoObject.getString("tag");
                        String encoded_name = photoObject.getString("encoded_name");
                        // The server field "original" is passed as the second PhotoItem argument,
                        // and each item gets the current activity at the time it is built.
                        PhotoItem item = new PhotoItem(id, fontName, thumb, tag, encoded_name, getActivity());
                        loaded.add(item);

                    }
                }
                statusInternet.set(true);
            } else {
                response.close();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Results are merged on the main thread only while both filters still match their copies.
        // For example, if page 2 was requested for category "all" and the user then picks another
        // category, this page is dropped without touching photoItems, and the spinner stays on
        // until the new request finishes.
        mainHandler.post(() -> {
            if (!Objects.equals(pageTag, tagFilter) || !Objects.equals(pageCategory, categoryFilter)) return;
            photoItems.addAll(loaded);
            onPhotosLoaded(statusInternet);
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a model, a dialog or a context there is nothing to edit, so the fragment
        // dismisses itself and returns no view.
        if (dataModel == null || getDialog() == null || getContext() == null) {
            dismiss();
            return null;
        }
        // Window features must be requested before the dialog's content is set, and the content is
        // set only after this method returns, so this has to come first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View v = inflater.inflate(R.layout.double_exposure_layout, container, false);
        parentContainer = container;
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);

        dxLayoutWrapper = v.findViewById(R.id.dxLayoutWrapper);

        dxView = v.findViewById(R.id.dxView);

        intensitySeekBar = v.findViewById(R.id.doubleExposureIntensitySeekBar);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only changes made by the user are stored and applied. The programmatic
                // setProgress in restoreProgress therefore does not write the value back again.
                // When the background strip is not on entry 0, the filter intensity gets the same
                // value scaled to 0–1; for example, 75 becomes 0.75.
                if (b) {
                    dataModel.setQuality(progress);
                    dxView.setDoubleExposureIntensity(progress);
                    if (blendAdapter.getSelectedPosition() != 0) {
                        dxView.setFilterIntensity(progress / 100.0f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        RecyclerView recyclerViewBlend = v.findViewById(R.id.rvDoubleExposure);
        recyclerViewBlend.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewBlend.setHasFixedSize(true);
        blendAdapter = new BackgroundAdapter(getActivity(), AssetCatalog.getBackgroundImages(), this);
        recyclerViewBlend.setAdapter(blendAdapter);

        isOriginalShown = dataModel.isLocked();  // true when the original picture is used as background
        // The GL surface gets a gray background on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) dxView.getGLSurfaceView().setBackgroundColor(Color.GRAY);
        grayBitmap = createGrayscaleBitmap();
        if (isOriginalShown) {
            dxView.setImageSource(dataModel.getOriginalBitmap());
        } else {
            dxView.setImageSource(grayBitmap);
        }
        // The surface is put on top of the window; applyZOrderFix later undoes this once on API
        // 26.
        dxView.getGLSurfaceView().setZOrderOnTop(true);

        dxView.setDoubleExposureIntensity(dataModel.getQuality());
        // A non-null font name means an earlier exposure was saved, and it holds that blend source
        // path. restoreProgress is delayed so the GL view has time to start: 1000 ms on API 26 and
        // 400 ms otherwise.
        if (dataModel.getFontName() != null) {
            currentSource = dataModel.getFontName();
            if (dataModel.getMode() != AppConfig.overlayColorCode) hasPendingColor = true;
            int time;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) time = 1000;
            else time = 400;
            dxView.getGLSurfaceView().postDelayed(this::restoreProgress, time);

            // Sources outside the app files directory are placed in slot 3 of the strip and
            // selected there. For other sources every strip item contained in the path is checked;
            // the last match wins. With no saved source, entry 1 is selected.
            if (!currentSource.contains(AppConfig.filesDirPath)) {
                blendAdapter.items.set(3, currentSource);
                blendAdapter.setSelectedPosition(3);
            } else {
                for (int i = 0; i < blendAdapter.getItemCount(); i++) {
                    if (currentSource.contains((CharSequence) blendAdapter.items.get(i))) {
                        blendAdapter.setSelectedPosition(i);
                    }
                }
            }
        } else {
            blendAdapter.setSelectedPosition(1);
        }
        blendAdapter.notifyDataSetChanged();

        RecyclerView recyclerViewDoubleExposureTypes = v.findViewById(R.id.rvDoubleExposureTypes);
        recyclerViewDoubleExposureTypes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewDoubleExposureTypes.setHasFixedSize(true);
        blendTypeAdapter = new DoubleExposureTypeAdapter(getContext(), FilterUtils.getDoubleExposureItems(), this);
        recyclerViewDoubleExposureTypes.setAdapter(blendTypeAdapter);
        // The stored type index is used only if it is within the adapter's range; any other value
        // keeps the adapter's default selection.
        if (dataModel.getOrientation() > -1 && dataModel.getOrientation() < blendTypeAdapter.getItemCount()) {
            blendTypeAdapter.setSelectedIndex(dataModel.getOrientation());
        }
        blendTypeAdapter.notifyDataSetChanged();
        recyclerViewDoubleExposureTypes.scrollToPosition(blendTypeAdapter.getSelectedIndex());
        // The blend type is set here too so the first render already uses the restored type,
        // before any chip is tapped.
        dxView.setBlendType(blendTypeAdapter.getSelectedItem().subtitle);

        v.findViewById(R.id.imgSave).setOnClickListener(this::onSaveClick);
        v.findViewById(R.id.imgClose).setOnClickListener(this::onCloseClick);
        v.findViewById(R.id.editForegroundFromObveLio).setOnClickListener(this::onEditForegroundClick);

        compareView = v.findViewById(R.id.compare);
        compareView.setOnTouchListener(this::onCompareTouch);

        //Galery Stuff
        try {
            galleryListLayout = v.findViewById(R.id.galleryPhotoImageListLayout);
            galleryRecycler = v.findViewById(R.id.gelleryPhotoRecyclerView);

            NpaGridLayoutManager manager = new NpaGridLayoutManager(getContext(), AppConfig.rowCount);

            galleryRecycler.setLayoutManager(manager);
            galleryRecycler.setItemAnimator(new DefaultItemAnimator());
            galleryRecycler.setHasFixedSize(true);
            galleryItems = Collections.synchronizedList(new ArrayList<>());
            galleryAdapter = new PhotoGridAdapter(galleryItems, getContext(), this);
            galleryRecycler.setAdapter(galleryAdapter);

            // Page 0 is always loaded directly by loadGalleryPage, so onLoadMore ignores it. For
            // later pages it first posts a refresh of the grid and then starts the load. With the
            // threshold of 24, loading starts when the last visible item is within 24 items of the
            // end.
            galleryScrollListener = new EndlessScrollListener(manager) {
                @Override
                public void onLoadMore(int page) {
                    if (page != 0) {
                        try {
                            galleryRecycler.post(() -> {
                                refreshGallery();
                            });
                            loadGalleryPage(page);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }

                private void refreshGallery() {
                    galleryAdapter.notifyDataSetChanged();
                }
            };
            galleryScrollListener.setVisibleThreshold(24);
            galleryRecycler.addOnScrollListener(galleryScrollListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageButton galleryClose = v.findViewById(R.id.galleryClose);
        galleryClose.setOnClickListener(this::onGalleryCloseClick);
        RecyclerView recyclerViewPhotoCategories = v.findViewById(R.id.rvRoyaltyFreePhotosCategories);
        recyclerViewPhotoCategories.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPhotoCategories.setHasFixedSize(true);

        // The list starts with only "All". showPhotoList uses a count of one as the sign that
        // categories have not been fetched yet.
        List<String> categories = Collections.synchronizedList(new ArrayList<>());
        categories.add("All");
        categoriesRecycler = recyclerViewPhotoCategories;
        categoryAdapter = new CategoryAdapter(getContext(), categories, this);
        recyclerViewPhotoCategories.setAdapter(categoryAdapter);
        photoListLayout = v.findViewById(R.id.photoImageListLayout);
        photoLoadingView = v.findViewById(R.id.photoLoadingView);
        photoItems = Collections.synchronizedList(new ArrayList<>());
        photoRecycler = v.findViewById(R.id.photoRecyclerView);
        photoRecycler.setHasFixedSize(true);


        // The photo grid gets its own layout manager because its scroll listener is bound to this
        // manager, separately from the gallery's.
        NpaGridLayoutManager manager = new NpaGridLayoutManager(getContext(), AppConfig.rowCount);

        photoRecycler.setLayoutManager(manager);

        photoAdapter = new PhotoDownloadAdapter(photoItems, getContext(), this);
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.setItemAnimator(new DefaultItemAnimator());
        // Same paging rules as the gallery listener: page 0 is skipped, and each later page
        // triggers a posted grid refresh plus a fetch with the current filters.
        photoScrollListener = new EndlessScrollListener(manager) {

            @Override
            public void onLoadMore(int page) {
                if (page != 0) {
                    try {
                        photoRecycler.post(() -> {
                            refreshPhotos();
                        });
                        loadPhotoPage(page);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }

            private void refreshPhotos() {
                photoAdapter.notifyDataSetChanged();
            }
        };
        photoScrollListener.setVisibleThreshold(24);
        photoRecycler.addOnScrollListener(photoScrollListener);
        String PhomoDIR = "Photomo";
        // Folder holding downloaded catalog photos. onPhotoDeleted scans it to rebuild the
        // downloaded list.
        cacheDir = new File(this.getContext().getCacheDir() + File.separator + PhomoDIR + File.separator + "PhotoCache");
        downloadedItems = Collections.synchronizedList(new ArrayList<>());
        downloadedAdapter = new DownloadedPhotoAdapter(downloadedItems, getContext(), this);
        RecyclerView downloadedPhotoRecyclerView = v.findViewById(R.id.downloadedPhotoRecyclerView);
        NpaGridLayoutManager layoutManagerDownloaded = new NpaGridLayoutManager(getContext(), AppConfig.rowCount);
        downloadedPhotoRecyclerView.setLayoutManager(layoutManagerDownloaded);
        downloadedPhotoRecyclerView.setAdapter(downloadedAdapter);
        downloadedPhotoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ImageButton closePhotoListButton = v.findViewById(R.id.closePhotoListLayout);
        closePhotoListButton.setOnClickListener(this::onClosePhotoListClick);
        SearchView photoSearchView = v.findViewById(R.id.photoSearchView);
        photoSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String tag) {
                try {
                    if (!tag.equals("")) tagFilter = tag;
                    loadPhotoPage(0);
                    if (getContext() == null || getDialog() == null) return false;
                    // Hide keyboard
                    View view = getDialog().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        photoSearchView.setOnClickListener(view -> {
            photoSearchView.setIconified(false);
        });

        LinearLayout allPhotosList = v.findViewById(R.id.allPhotosList);
        LinearLayout downloadedPhotosList = v.findViewById(R.id.downloadedPhotosList);
        LinearLayout allPhotosButton = v.findViewById(R.id.allPhotosButton);
        LinearLayout downloadedPhotosButton = v.findViewById(R.id.downloadedPhotosButton);
        // Two tabs switch between the catalog list with its search box and the downloaded list.
        // Each tab swaps which button has the selected background.
        allPhotosButton.setOnClickListener(field -> showAllPhotosList(downloadedPhotosList, allPhotosList, photoSearchView, allPhotosButton, downloadedPhotosButton, field));
        downloadedPhotosButton.setOnClickListener(field -> showDownloadedList(allPhotosList, photoSearchView, downloadedPhotosList, allPhotosButton, downloadedPhotosButton, field));

        colorPickerContainer = v.findViewById(R.id.colorPickerLayout);
        colorPickerView = v.findViewById(R.id.color_picker_view);
        colorPickerView.setOnColorChangedListener(this);
        v.findViewById(R.id.colorPickerClose).setOnClickListener(this::onColorCloseClick);
        changeBgColorLabel = v.findViewById(R.id.changeDxBgColorText);
        changeBgColorLayout = v.findViewById(R.id.changeDxBgColor);
        useOriginalLabel = v.findViewById(R.id.useOriginalPictureText);
        useOriginalLayout = v.findViewById(R.id.useOriginalPicture);
        // Both toggles stay hidden until a catalog or file source is shown, which is when
        // setPreviewImage makes them visible.
        changeBgColorLayout.setVisibility(View.GONE);
        useOriginalLayout.setVisibility(View.GONE);
        // Strike-through marks the option that is not in use, and plain text marks the active one.
        if (isOriginalShown) {
            useOriginalLabel.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            changeBgColorLabel.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            useOriginalLabel.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            changeBgColorLabel.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
        }

        changeBgColorLayout.setOnClickListener(this::onColorBgClick);
        useOriginalLayout.setOnClickListener(this::onOriginalToggle);
        return v;
    }

    /**
     * The window is stretched to full screen with a black background, and the viewport refit is
     * delayed until layout settles. The tutorial is shown while the stored flag is true;
     * showTutorialDialog clears that flag when it finishes or is canceled.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //Set Background black
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
            //Set Object to fit on new window size
            refitDxViewportDelayed();
            if (PrefsHelper.getBoolean(getContext(), "first_doubleexposure_tutorial")) {
                showTutorialDialog();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Sets the enter and exit animation style for the dialog window.
        if (getDialog() != null) getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
    }

    /**
     * Starts the erase flow: the images are saved to cache, EraseActivity is opened, and the
     * edited foreground comes back in onEraseResult.
     */
    private void onEditForegroundClick(View v) {
        saveImageAsync();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * The menu is built once and reused on later calls. It is anchored under the double exposure
     * layout only while the fragment has a view.
     */
    public void showPowerMenu() {
        if (powerMenu == null && getActivity() != null && getContext() != null) {
            powerMenu = new PowerMenu.Builder(getActivity())
                    .addItem(new PowerMenuItem(getResources().getString(R.string.choose_gallery), false))
                    .addItem(new PowerMenuItem(getResources().getString(R.string.choose_web), false))
                    .setAnimation(MenuAnimation.NONE)
                    .setMenuRadius(10f)
                    .setMenuShadow(10f)
                    .setTextColor(getResources().getColor(R.color.common_color_1, null))
                    .setSelectedTextColor(getResources().getColor(R.color.common_color_1, null))
                    .setTextGravity(Gravity.START)
                    .setTextSize(15)
                    .setWidth(ImageUtils.dpToPx(getContext(), 200))
                    .setMenuColor(-1)
                    .setOnMenuItemClickListener(powerMenuListener)
                    .setLifecycleOwner(getActivity())
                    .build();
        }
        if (getView() != null) powerMenu.showAsDropDown(getView().findViewById(R.id.layoutDoubleExposure));
    }

    /**
     * Item 0 is the gallery: if nothing has been listed yet it starts page 0, which opens the
     * panel on success; otherwise it reopens the panel with the cached items. Any other item opens
     * the remote photo panel. The menu is dismissed in both cases.
     */
    private final OnMenuItemClickListener<PowerMenuItem> powerMenuListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            powerMenu.setSelectedPosition(position);
            if (position == 0) {
                try {
                    if (galleryItems.size() == 0) {
                        loadGalleryPage(0);
                    } else {
                        showGalleryPanel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                showPhotoList();
            powerMenu.dismiss();
        }
    };

    /**
     * Reuses the tutorial layout with its text and animation hidden and only the progress bar
     * shown. The dialog cannot be canceled by the user; the erase flow dismisses it on every path.
     */
    public void showLoadingDialog() {


        if (getContext() == null) return;
        View viewdialog = LayoutInflater.from(getContext()).inflate(R.layout.tutorial_double_exposure, parentContainer, false);
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setCancelable(false);

        builder.setView(viewdialog);
        loadingDialog = builder.create();

        viewdialog.findViewById(R.id.textView).setVisibility(View.GONE);
        viewdialog.findViewById(R.id.animation_view).setVisibility(View.GONE);
        viewdialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        //Make dialog background transparent

        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();
    }

    /**
     * Builds a new centered popup on each call. Its premium button asks the dismiss listener to
     * close the editor and then closes the popup; the close button only closes the popup.
     */
    public void showPremiumSuggestion() {
        if (getActivity() == null || getContext() == null || getView() == null) return;
        // Create the view to use in the popupWindow.
        Context context = getContext();
        PowerMenu powerMenu = new PowerMenu.Builder(getActivity())
                .setSize(ImageUtils.dpToPx(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeaderView(R.layout.premium_suggestion).setLifecycleOwner(getActivity())
                .setAnimation(MenuAnimation.SHOW_UP_CENTER).setMenuRadius(10f).setMenuShadow(10f)
                .setSelectedEffect(false).build();
        powerMenu.getHeaderView().findViewById(R.id.getPremium).setOnClickListener((View view) -> onPremiumClick(powerMenu, view));
        powerMenu.getHeaderView().findViewById(R.id.closeDialog).setOnClickListener(view -> onPowerCloseClick(powerMenu, view));
        if (getView() != null) powerMenu.showAtCenter(getView().findViewById(R.id.dxLayoutWrapper));
    }

    /**
     * Holding the button shows the original picture. Release or cancel restores the source chosen
     * by the toggle and reapplies currentSource through onImageSelected. If currentSource is null,
     * that call shows grayBitmap and hides the toggles.
     */
    private boolean onCompareTouch(View v, MotionEvent m) {
        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dxView.setImageSource(dataModel.getOriginalBitmap());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isOriginalShown) {
                    dxView.setImageSource(dataModel.getOriginalBitmap());
                } else {
                    dxView.setImageSource(grayBitmap);
                }
                onImageSelected(null, currentSource);
                return false;
        }
        return true;
    }

    /**
     * Plays two animations in a row. When the first ends, tutorialStep is 0, so the second asset
     * is loaded and played. When the second ends, the flag is cleared and the dialog is dismissed.
     * Canceling at any point also clears the flag, so the tutorial is not shown again.
     */
    public void showTutorialDialog() {
        // Create the view to use in the popupWindow.
        if (getContext() == null) return;
        View viewtutor = LayoutInflater.from(getContext()).inflate(R.layout.tutorial_double_exposure, parentContainer, false);
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setView(viewtutor);
        tutorialDialog = builder.create();
        tutorialAnimation = viewtutor.findViewById(R.id.animation_view);
        tutorialAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tutorialAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (tutorialStep == 0) {
                    tutorialAnimation.setAnimation("anim/23958-hand-gesture-pinch.zip");
                    tutorialAnimation.playAnimation();
                    tutorialStep = 1;
                } else {
                    PrefsHelper.putBoolean(getContext(), false, "first_doubleexposure_tutorial");
                    tutorialAnimation.setVisibility(View.GONE);
                    tutorialDialog.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tutorialAnimation.setVisibility(View.VISIBLE);
        tutorialAnimation.playAnimation();
        tutorialDialog.setOnCancelListener(dialogInterface -> {
            PrefsHelper.putBoolean(getContext(), false, "first_doubleexposure_tutorial");
            tutorialAnimation.cancelAnimation();
        });

        //Make dialog background transparent
        tutorialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tutorialDialog.show();
    }

    /**
     * The loading dialog is shown before the background save starts. shutdown lets the single
     * queued save finish and then ends the thread.
     */
    private void saveImageAsync() {
        showLoadingDialog();
        ExecutorService eraseExecutor = Executors.newSingleThreadExecutor();
        AsyncRunner.runInBackground(this::saveTempFilesAndErase, eraseExecutor);
        eraseExecutor.shutdown();
    }

    /**
     * Runs off the main thread. The original is always written as a PNG, and the overlay is
     * written only if present. The launch is posted to the main thread. With no original or no
     * context, only the loading dialog is closed.
     */
    private void saveTempFilesAndErase() {
        if (dataModel.getOriginalBitmap() != null && getContext() != null) {
            File originalFilePath = ImageFileUtils.saveBitmapToCache(getContext(), "originalFile", dataModel.getOriginalBitmap(), AppConfig.ImageFormat.PNG);
            File foregroundFilePath = null;
            if (dataModel.getOverlayBitmap() != null)
                foregroundFilePath = ImageFileUtils.saveBitmapToCache(getContext(), "foregroundFile", dataModel.getOverlayBitmap(), AppConfig.ImageFormat.PNG);
            File finalForegroundFilePath = foregroundFilePath;
            AsyncRunner.runOnMain(() -> launchEraseActivity(originalFilePath, finalForegroundFilePath));
        } else {
            if (getActivity() != null) {
                if (loadingDialog != null && !getActivity().isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }

    }

    /**
     * The host must be a BaseActivity, because its activityLauncher carries the result back to
     * onEraseResult. The foreground path extra is added only when an overlay existed and was
     * saved. If nothing can be launched, the loading dialog is closed instead.
     */
    private void launchEraseActivity(File originalFilePath, File foregroundFilePath) {

        if (getActivity() != null && originalFilePath != null) {
            Intent intent = new Intent(getActivity(), EraseActivity.class);
            intent.putExtra("SELECTED_PHOTO", Uri.fromFile(originalFilePath));
            if (dataModel.getOverlayBitmap() != null && foregroundFilePath != null) {
                intent.putExtra("foregroundFilePath", foregroundFilePath.getAbsolutePath());
            }
            ((BaseActivity) getActivity()).activityLauncher.launch(intent, (ActivityResult eraseResult1) -> {
                onEraseResult(eraseResult1);
            });
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Only a RESULT_OK with data counts. The edited file is decoded and passed to the listener,
     * grayBitmap is rebuilt from whatever overlay dataModel holds after that, and the edited image
     * is posted to the GL view as its source. The loading dialog is closed in every outcome while
     * the activity is alive.
     */
    private void onEraseResult(ActivityResult eraseResult1) {

        if (eraseResult1.getResultCode() == Activity.RESULT_OK) {
            Intent data = eraseResult1.getData();
            if (data != null) {
                String imagePath = data.getStringExtra("editedForegroundFilePath");
                resultListener.onForegroundEdited(BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options()));
                grayBitmap = createGrayscaleBitmap();
                dxView.getGLSurfaceView().post(() -> {
                    setImageFromPath(imagePath);
                });
            }
        }
        if (getActivity() != null) {
            if (loadingDialog != null && !getActivity().isFinishing() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void setImageFromPath(String imagePath) {
        dxView.setImageSource(BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options()));
    }

    private void onGalleryCloseClick(View v) {
        hideGalleryPanel();
    }

    /**
     * The panel slides from thumbHeight minus its current height up to 0 while its height grows
     * from 0 to a third of thumbHeight over 300 ms; for example, a thumbHeight of 900 gives a 300
     * px panel. The viewport refit runs after the height animation ends.
     */
    private void showGalleryPanel() {
        ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(galleryListLayout, "translationY", AppConfig.thumbHeight - galleryListLayout.getHeight(), 0);
        slideUpAnimator.start();
        galleryListLayout.setVisibility(View.VISIBLE);

        // Create the animator to increase the height of the panel
        ValueAnimator heightAnimator = ValueAnimator.ofInt(0, (int) (AppConfig.thumbHeight / 3f));
        heightAnimator.addUpdateListener(this::growGalleryPanelHeight);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refitDxViewportDelayed();
            }
        });
        heightAnimator.setDuration(ANIMATION_DURATION);
        heightAnimator.start();
    }

    private void onClosePhotoListClick(View v) {
        hidePhotoList();
    }

    /**
     * The slide uses the animator's default duration, and the height shrinks from its current
     * value to 0 over 300 ms. updateGalleryPanelHeight sets the panel to GONE at 0, which is what
     * back-press handling checks.
     */
    private void hideGalleryPanel() {
        ObjectAnimator slideDownAnimator = ObjectAnimator.ofFloat(galleryListLayout, "translationY", 0, AppConfig.thumbHeight - galleryListLayout.getHeight());
        slideDownAnimator.start();

        ValueAnimator heightAnimator = ValueAnimator.ofInt(galleryListLayout.getHeight(), 0);
        heightAnimator.addUpdateListener(this::updateGalleryPanelHeight);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refitDxViewportDelayed();
            }
        });
        heightAnimator.setDuration(ANIMATION_DURATION);
        heightAnimator.start();
    }

    /**
     * Apart from sliding in like the gallery panel, the first opening also fetches categories and
     * the first catalog page. A category list of exactly one entry is treated as not loaded.
     */
    public void showPhotoList() {
        // Create the animator to slide the panel up
        ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(photoListLayout, "translationY", AppConfig.thumbHeight - photoListLayout.getHeight(), 0);
        slideUpAnimator.start();
        photoListLayout.setVisibility(View.VISIBLE);
        // Create the animator to increase the height of the panel
        ValueAnimator heightAnimator = ValueAnimator.ofInt(0, (int) (AppConfig.thumbHeight / 3f));
        heightAnimator.addUpdateListener(this::growPhotoPanelHeight);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refitDxViewportDelayed();
            }
        });
        heightAnimator.setDuration(ANIMATION_DURATION);
        heightAnimator.start();
        if (categoryAdapter.getItemCount() == 1) { // categories not loaded yet
            loadCategories();
            loadPhotoPage(0);
        }
    }

    private void hidePhotoList() {
        ObjectAnimator slideDownAnimator = ObjectAnimator.ofFloat(photoListLayout, "translationY", 0, AppConfig.thumbHeight - photoListLayout.getHeight());
        slideDownAnimator.start();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(photoListLayout.getHeight(), 0);
        heightAnimator.addUpdateListener(this::updatePhotoPanelHeight);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refitDxViewportDelayed();
            }
        });
        heightAnimator.setDuration(ANIMATION_DURATION);
        heightAnimator.start();
    }

    /**
     * Rebuilds the downloaded list from the cache folder each time, replacing the adapter's list.
     * showDownloadedList also calls it for the first fill.
     */
    @Override
    public void onPhotoDeleted() {
        CacheFileScanner scanner = new CacheFileScanner();
        downloadedAdapter.items = scanner.listCacheFiles(cacheDir, getContext());
        downloadedAdapter.notifyDataSetChanged();
    }

    private static void onPowerCloseClick(PowerMenu powerMenu, View view) {
        powerMenu.dismiss();
    }

    private void onPremiumClick(PowerMenu powerMenu, View view) {
        notifyDismissListener();
        powerMenu.dismiss();
    }

    /**
     * Callbacks to the owning screen. onForegroundEdited carries a new foreground from the erase
     * or segmentation flow. onRendererReady fires on every dismiss. onExposureApplied carries the
     * final bitmap, the blend source, the transform and the blend type index.
     */
    public interface OnExposureListener {
        void onForegroundEdited(Bitmap result);

        void onRendererReady();

        void onExposureApplied(Bitmap bitmap, String exposureName, Matrix imageMatrix, int exposureIndex);
    }

    /**
     * Runs on any dismissal, whether after save, discard or self-dismiss, so the owner is always
     * told to resume its renderer when a listener is set.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // resultListener may be null
        if (resultListener != null) {
            resultListener.onRendererReady();
        }
    }

    /**
     * grayBitmap is recycled only when it is a separate bitmap. In the fallback case it is the
     * overlay the caller still uses. The tutorial is closed only while an activity is attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ImageUtils.isUsable(grayBitmap) && grayBitmap != dataModel.getOverlayBitmap()) {
            grayBitmap.recycle();
            grayBitmap = null;
        }

        if (tutorialDialog != null && tutorialDialog.isShowing()) {
            if (getActivity() != null) tutorialDialog.dismiss();
        }
    }

    /**
     * w is the height the image would need at thumbWidth width. If that is taller than the
     * wrapper, the view is limited by height: its width becomes realH × imageW / imageH and its
     * height matches the parent. For example, thumbWidth 1080 and a 1000×2000 viewport give w =
     * 2160; in a 1600 px wrapper the width becomes 800. Otherwise the width matches the parent and
     * the height wraps. Any failure is only logged.
     */
    private void fitDxViewport() {
        if (getActivity() == null) return;
        try {
            int realH = dxLayoutWrapper.getHeight();
            RelativeLayout.LayoutParams params;
            int imageW = dxView.getGLSurfaceView().getRenderViewport().width;
            int imageH = dxView.getGLSurfaceView().getRenderViewport().height;
            // check 1st by height
            int w = (int) (AppConfig.thumbWidth * imageH / (float) imageW);
            if (w > realH) {
                int h = (int) (realH * imageW / (float) imageH);
                params = new RelativeLayout.LayoutParams(h, RelativeLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            dxView.setLayoutParams(params);
            dxView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the spinner shared by the gallery and catalog loads. With isEmpty set, the photo list
     * layout is also hidden.
     */
    @Override
    public void setLoading(boolean status, boolean isEmpty) {
        if (!status) {
            if (isEmpty) photoListLayout.setVisibility(View.GONE);
            photoLoadingView.setVisibility(View.GONE);
        } else {
            photoLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The 300 ms delay matches the panel animations, so the refit measures the wrapper after
     * layout has changed.
     */
    public void refitDxViewportDelayed() {
        dxView.postDelayed(this::fitDxViewport, ANIMATION_DURATION);
    }

    /**
     * A null id clears the source, showing grayBitmap and hiding the toggles. "SET_TO_BEGINNING"
     * shows the edit bitmap with the toggles hidden. Any other id is a path: the toggles are shown
     * and the decode is queued. That last case also needs a context and an edit bitmap, or nothing
     * happens. The z-order fix is applied first on every call.
     */
    @Override
    public void onImageSelected(Bitmap bitmap, String idString) {
        applyZOrderFix();
        if (idString == null) {
            setPreviewImage(grayBitmap, null, false);
        } else if (idString.equals("SET_TO_BEGINNING")) {
            setPreviewImage(dataModel.getEditBitmap(), null, false);
        } else if (getContext() != null && !dataModel.isEditBitmapMissing()) {
            setPreviewImage(null, idString, true);
            dxView.post(() -> queuePreviewLoad(idString));
        }
    }

    /**
     * currentSource is always replaced, so the first two cases above set it to null. The image
     * source is reset to the original or grayBitmap only when the toggles are hidden, so picking a
     * second blend source while they are visible keeps the current source.
     */
    private void setPreviewImage(Bitmap bitmap, String idString, boolean isShowBgColor) {
        currentSource = idString;
        if (isShowBgColor || bitmap == null) {
            if (changeBgColorLayout.getVisibility() == View.GONE) {
                if (isOriginalShown) {
                    dxView.setImageSource(dataModel.getOriginalBitmap());
                } else {
                    dxView.setImageSource(grayBitmap);
                }

                changeBgColorLayout.setVisibility(View.VISIBLE);
                useOriginalLayout.setVisibility(View.VISIBLE);
            }
        } else {
            dxView.setImageSource(bitmap);
            changeBgColorLayout.setVisibility(View.GONE);
            useOriginalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Decoding is queued on the GL thread so the blend bitmap is created on the thread that
     * renders. Paths outside the files directory go into slot 3 of the background strip, matching
     * what onCreateView restores.
     */
    private void queuePreviewLoad(String idString) {
        // the blend bitmap is loaded on the GL thread
        dxView.getGLSurfaceView().queueEvent(() -> loadBlendImage(idString));
        if (!idString.contains(AppConfig.filesDirPath)) {
            blendAdapter.items.set(3, idString);
            blendAdapter.setSelectedPosition(3);
            blendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the GL thread. The sample target is the overlay width capped at 1080. isPrepared is
     * read before setBlendBitmap, so a saved transform is restored only for the first blend bitmap
     * and later picks keep the current position.
     */
    private void loadBlendImage(String idString) {
        Context context = getContext();
        int targetSize = Math.min(dataModel.getOverlayBitmap().getWidth(), 1080);
        Bitmap bitmap = ImageFileUtils.loadOrientedSampledBitmap(context, idString, targetSize);
        if (bitmap != null) {
            boolean isPrepared = dxView.hasBlendBitmap();

            // Scaling only ever shrinks. scaleX is the overlay width ratio capped by 1080 / bitmap
            // width, scaleY is the height ratio, and the smaller one is used. For example, an
            // overlay of 2000×1500 and a decoded 1080×1620 bitmap give scaleX 1, scaleY about
            // 0.926, and a 1000×1500 result.
            float scaleX = (float) dataModel.getOverlayBitmap().getWidth() / (float) bitmap.getWidth();
            int maxSize = 1080;
            scaleX = Math.min(scaleX, maxSize / (float) bitmap.getWidth()); // cap large bitmaps at 1080 px width
            float scaleY = (float) dataModel.getOverlayBitmap().getHeight() / (float) bitmap.getHeight();

            final float finalScale = Math.min(scaleX, scaleY);
            if (finalScale < 1f)
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * finalScale), (int) (bitmap.getHeight() * finalScale), true);
            dxView.setBlendBitmap(bitmap);
            if (!(dataModel.getTransform() == null) && !isPrepared) { // restore position
                dxView.matrix.set(dataModel.getTransform());
            }
            dxView.updateMatrix();
            // A saved color from the last session is reapplied once. Otherwise the palette is
            // generated asynchronously and its dominant color is used, with gray if palette
            // generation throws.
            if (hasPendingColor) {
                setBgColor(dataModel.getMode());
                hasPendingColor = false;
            } else {
                try {
                    Palette.from(bitmap).generate(palette -> {
                        applyPaletteColor(palette);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    setBgColor(Color.GRAY);
                }
            }
        }
    }

    /**
     * With no dominant swatch, the fallback 0 is passed on as the color.
     */
    private void applyPaletteColor(Palette palette) {
        if (palette != null) {
            int color = palette.getDominantColor(0);
            setBgColor(color);
        }
    }

    /**
     * The sentinel value is ignored, so it can never be stored as a real choice. bgColor is kept
     * even while the original is shown and is used later on save. The tint is posted to the main
     * looper because callers include the GL thread and palette callbacks.
     */
    private void setBgColor(int color) {
        if (color == AppConfig.overlayColorCode) return;
        bgColor = color;
        if (!isOriginalShown) {
            new Handler(Looper.getMainLooper()).post(this::applyBgTint);
        }
    }

    /**
     * Colors the GL surface background and tints the color button with the same value. SRC_IN
     * makes the tint replace the button's own colors.
     */
    private void applyBgTint() {
        dxView.getGLSurfaceView().setBackgroundColor(bgColor);
        changeBgColorLayout.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        int colorList = bgColor;
        ColorStateList colorStateList = ColorStateList.valueOf(colorList);
        changeBgColorLayout.setBackgroundTintList(colorStateList);
    }

    /**
     * Strip entry 0 clears the stored source and closes the dialog. Entry 1 returns the overlay
     * unchanged with an identity matrix. If the premium flag check passes for a premium type, the
     * suggestion popup is shown and the dialog stays open. Otherwise the rendered result is
     * requested asynchronously, and the dialog is dismissed right after the request, or after
     * logging a failure to Crashlytics.
     */
    private void onSaveClick(View v) {
        try {
            if (blendAdapter.getSelectedPosition() == 0) {
                dataModel.setFontName(null);
                dismiss();
                return;
            }
            if (blendAdapter.getSelectedPosition() == 1) {
                resultListener.onExposureApplied(dataModel.getOverlayBitmap(), null, new Matrix(), blendTypeAdapter.getSelectedIndex());
                dismiss();
                return;
            }
            if (!AppConfig.premiumExpired
                    && blendTypeAdapter.getSelectedItem().premium) {
                showPremiumSuggestion();
                return;
            }
            dxView.getGLSurfaceView().getResultBitmap((Bitmap bitmap) -> saveComposite(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("ObveLio", "CantSaved");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        dismiss();
    }

    /**
     * Uses a 16-bit float config on API 28 and later and 8-bit ARGB before. The chosen color is
     * filled first unless it is the sentinel, and the render is drawn over it. Mode and locked are
     * stored so the next opening restores them. The view's own matrix object is passed to the
     * listener.
     */
    private void saveComposite(Bitmap transparentBmp) {

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            config = Bitmap.Config.RGBA_F16;
        }

        Bitmap bmpBld;
        bmpBld = Bitmap.createBitmap(transparentBmp.getWidth(), transparentBmp.getHeight(), config);
        Canvas canvas = new Canvas(bmpBld);

        if (bgColor != AppConfig.overlayColorCode) canvas.drawColor(bgColor);
        canvas.drawBitmap(transparentBmp, 0f, 0f, null);
        dataModel.setMode(bgColor);
        dataModel.setLocked(isOriginalShown);
        resultListener.onExposureApplied(bmpBld, currentSource, dxView.matrix, blendTypeAdapter.getSelectedIndex());
    }

    /**
     * The native handler runs between begin and end on the shared render context, and the finally
     * block releases it. gate is set only after begin succeeds, so end is called only after a
     * successful begin. Saturation 0 removes color from the overlay, which is then drawn with the
     * crop matrix onto a canvas the size of the edit bitmap. On any exception the overlay itself
     * is returned.
     */
    public Bitmap createGrayscaleBitmap() {
        Bitmap result;
        RenderContext gate = null;
        CGEImageHandler handler = null;
        try {
            RenderContext renderGate = RenderContext.getInstance();
            renderGate.begin();
            gate = renderGate;
            handler = new CGEImageHandler();
            handler.initWithBitmap(dataModel.getOverlayBitmap());
            handler.setFilterWithConfig("@adjust saturation 0.0f");
            result = Bitmap.createBitmap(dataModel.getEditBitmap().getWidth(), dataModel.getEditBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Bitmap filteredBitmap = handler.getResultBitmap();
            canvas.drawBitmap(filteredBitmap, dataModel.getCropMatrix(), null);
        } catch (Exception e) {
            result = dataModel.getOverlayBitmap(); // fall back to the overlay bitmap
            e.printStackTrace();
        } finally {
            if (handler != null) handler.release();
            if (gate != null) gate.end();
        }
        return result;
    }

    /**
     * Runs after the startup delay. Setting the seek bar from code does not store the value again,
     * and reapplying currentSource restores the saved blend source.
     */
    private void restoreProgress() {
        int progress = dataModel.getQuality();
        intensitySeekBar.setProgress(progress);
        onImageSelected(null, currentSource);
    }

    /**
     * On API 26 only, the first call moves the GL surface back from the top and resets its pixel
     * format; later calls do nothing.
     */
    public void applyZOrderFix() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && !zOrderFixed) {
            dxView.getGLSurfaceView().setZOrderOnTop(false);
            dxView.getGLSurfaceView().getHolder().setFormat(PixelFormat.UNKNOWN);
            zOrderFixed = true;
        }
    }

    /**
     * Fills the downloaded list from the cache folder the first time it is empty, then shows it
     * and hides the catalog list and search box.
     */
    private void showDownloadedList(LinearLayout allPhotosList, SearchView photoSearchView, LinearLayout downloadedPhotosList, LinearLayout allPhotosButton, LinearLayout downloadedPhotosButton, View field) {
        if (downloadedAdapter.items.size() == 0)
            onPhotoDeleted();
        allPhotosList.setVisibility(View.GONE);
        photoSearchView.setVisibility(View.GONE);
        downloadedPhotosList.setVisibility(View.VISIBLE);
        allPhotosButton.setBackgroundResource(R.drawable.apply_action_btn_unselected);
        downloadedPhotosButton.setBackgroundResource(R.drawable.apply_action_btn_selected);

    }

    /**
     * A null result shows a short toast instead of calling the listener.
     */
    @Override
    public void onSegmentationResult(Bitmap bitmap) {
        if (bitmap != null) {
            resultListener.onForegroundEdited(bitmap);
        } else {
            ImageUtils.showToastOnUiThread(getActivity(), AppConfig.tempDownloadPath, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the catalog list and search box, hides the downloaded list, and marks the catalog tab
     * as selected.
     */
    private static void showAllPhotosList(LinearLayout downloadedPhotosList, LinearLayout allPhotosList, SearchView photoSearchView, LinearLayout allPhotosButton, LinearLayout downloadedPhotosButton, View field) {
        downloadedPhotosList.setVisibility(View.GONE);
        allPhotosList.setVisibility(View.VISIBLE);
        photoSearchView.setVisibility(View.VISIBLE);
        allPhotosButton.setBackgroundResource(R.drawable.apply_action_btn_selected);
        downloadedPhotosButton.setBackgroundResource(R.drawable.apply_action_btn_unselected);

    }

    /**
     * Works only once a blend source exists. Switching to the original closes the color picker and
     * shows the edit bitmap; switching back shows grayBitmap. The labels are re-struck, and
     * onImageSelected is called to redraw with the same source.
     */
    private void onOriginalToggle(View v) {
        if (currentSource != null) {
            if (!isOriginalShown) {
                if (colorPickerContainer.getVisibility() == View.VISIBLE) hideColorPanel();
                dxView.setImageSource(dataModel.getEditBitmap());
                isOriginalShown = true;
                useOriginalLabel.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
                changeBgColorLabel.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                dxView.setImageSource(grayBitmap);
                isOriginalShown = false;
                useOriginalLabel.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                changeBgColorLabel.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            }
            // same use case like in the color picker
            onImageSelected(null, currentSource);
        }
    }

    /**
     * Opening the picker first switches away from the original, since a background color applies
     * only over grayBitmap. The picker starts at the current bgColor; a second click closes it.
     */
    private void onColorBgClick(View v) {
        if (currentSource != null) {
            if (colorPickerContainer.getVisibility() == View.GONE) {
                if (isOriginalShown) {
                    dxView.setImageSource(grayBitmap);
                    isOriginalShown = false;
                    useOriginalLabel.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    changeBgColorLabel.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
                    onImageSelected(null, currentSource);
                }
                colorPickerView.setColor(bgColor, false);
                showColorPanel();
            } else if (colorPickerContainer.getVisibility() == View.VISIBLE) {
                hideColorPanel();
            }
        }
    }

    private void onColorCloseClick(View v) {
        hideColorPanel();
    }

    /**
     * Same slide and height animation as the other panels, using the color picker container.
     */
    private void showColorPanel() {
        ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(colorPickerContainer, "translationY", AppConfig.thumbHeight - colorPickerContainer.getHeight(), 0);
        slideUpAnimator.start();
        colorPickerContainer.setVisibility(View.VISIBLE);

        // Create the animator to increase the height of the panel
        ValueAnimator heightAnimator = ValueAnimator.ofInt(0, (int) (AppConfig.thumbHeight / 3f));
        heightAnimator.addUpdateListener(this::growColorPanelHeight);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refitDxViewportDelayed();
            }
        });
        heightAnimator.setDuration(ANIMATION_DURATION);
        heightAnimator.start();
    }

    /**
     * Shrinks the picker to 0 height; updateColorPanelHeight then sets it to GONE, which
     * back-press handling and onColorBgClick check.
     */
    private void hideColorPanel() {
        ObjectAnimator slideDownAnimator = ObjectAnimator.ofFloat(colorPickerContainer, "translationY", 0, AppConfig.thumbHeight - colorPickerContainer.getHeight());
        slideDownAnimator.start();

        // Create the animator to decrease the height of the panel gradually
        ValueAnimator heightAnimator = ValueAnimator.ofInt(colorPickerContainer.getHeight(), 0);
        heightAnimator.addUpdateListener(this::updateColorPanelHeight);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                refitDxViewportDelayed();
            }
        });
        heightAnimator.setDuration(ANIMATION_DURATION);
        heightAnimator.start();
    }

    /**
     * The "update" variants are used when hiding and set the panel to GONE when the height reaches
     * 0. The "grow" variants below only set the height.
     */
    private void updateGalleryPanelHeight(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = galleryListLayout.getLayoutParams();
        layoutParams.height = animatedValue;
        galleryListLayout.setLayoutParams(layoutParams);

        if (animatedValue == 0) {
            galleryListLayout.setVisibility(View.GONE);
        }
    }

    private void updatePhotoPanelHeight(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = photoListLayout.getLayoutParams();
        layoutParams.height = animatedValue;
        photoListLayout.setLayoutParams(layoutParams);

        if (animatedValue == 0) {
            photoListLayout.setVisibility(View.GONE);
        }
    }

    private void updateColorPanelHeight(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = colorPickerContainer.getLayoutParams();
        layoutParams.height = animatedValue;
        colorPickerContainer.setLayoutParams(layoutParams);

        if (animatedValue == 0) {
            colorPickerContainer.setVisibility(View.GONE);
        }
    }

    private void growGalleryPanelHeight(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = galleryListLayout.getLayoutParams();
        layoutParams.height = animatedValue;
        galleryListLayout.setLayoutParams(layoutParams);
    }

    private void growPhotoPanelHeight(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = photoListLayout.getLayoutParams();
        layoutParams.height = animatedValue;
        photoListLayout.setLayoutParams(layoutParams);
    }

    private void growColorPanelHeight(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = colorPickerContainer.getLayoutParams();
        layoutParams.height = animatedValue;
        colorPickerContainer.setLayoutParams(layoutParams);
    }

    /**
     * Asks the owner to close the whole editor; used by the premium button.
     */
    public void notifyDismissListener() {
        dismissListener.requestDismiss();
    }

    /**
     * Each picker change goes through setBgColor, so choosing exactly the sentinel value is
     * ignored.
     */
    @Override
    public void onColorChanged(int newColor) {
        setBgColor(newColor);
    }
}
