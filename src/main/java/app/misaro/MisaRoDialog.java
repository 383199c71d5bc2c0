/*
 * Full-screen dialog fragment that restyles the current edit bitmap with an artwork, chosen either
 * from the preset strip or from a painting catalog, and lets the user save the blended result.
 * show() hands in the style task, edit state, image URI and callbacks, and onCreateView downscales
 * the edit and overlay bitmaps and builds both pickers. Selecting an artwork, releasing the
 * strength bar or changing the apply target calls updatePreview. updatePreview starts
 * computeMisaRo on a single-thread executor, and computeMisaRo posts applyStyledBitmap back to the
 * UI thread, which composites, updates the preview and shuts the executor down. The foreground
 * button saves bitmaps to the cache and opens EraseActivity, whose result replaces the overlay,
 * and save passes displayedBitmap to OnMisaRoListener.
 */
package app.misaro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.activity.EraseActivity;
import com.dravidex.collagemaker.util.NpaGridLayoutManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.effect.EffectDialog;

import app.assets.AppConfig;
import app.assets.AssetCatalog;
import app.assets.PhotoState;
import app.assets.ImageFileUtils;
import app.assets.ImageUtils;
import app.assets.StringCodec;

import tiles.StyleTransferTask;
import app.tiles.TileCallback;

import painting.ui.EffectAdapter;
import painting.ui.PaintingPhotoAdapter;
import painting.ui.PaintingSortAdapter;

import effects.EffectItem;
import model.FilterOption;
import model.PhotoItem;

import imaging.BlendUtils;

import async.AsyncRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisaRoDialog extends DialogFragment implements MisaRoHost, TileCallback, PaintingSortAdapter.SortListener {
    /**
     * Source image URI; it is passed to stylize and used as the Picasso fallback when the small
     * content bitmap can't be built from originalBitmap.
     */
    Uri imageUri;
    PhotoState editState;
    public OnMisaRoListener callback;
    /**
     * Draws the styled layer over the original; its alpha comes from the strength seek bar, so
     * only compositing changes with strength, not the stylize run.
     */
    Paint paint;
    /**
     * Executor for the current preview run; updatePreview starts a run only when this is null or
     * shut down, and applyStyledBitmap shuts it down when the run ends.
     */
    ExecutorService executor;
    /**
     * Last stylize output, set to null when any step of the background run throws; kept between
     * runs so a strength or target change can recomposite without restyling.
     */
    Bitmap styledResult;
    /**
     * 256-pixel center crop of originalBitmap, built on the first run and reused by every later
     * run.
     */
    Bitmap contentStyleBitmap;
    /**
     * Decoded artwork for the current selection, reloaded on every stylize run.
     */
    Bitmap styleBitmap;
    StyleTransferTask styleTask;
    /**
     * Edit bitmap scaled so its longer side is at most AppConfig.canvasWidthMedium; it is the base
     * layer of every composite and the image shown while comparing.
     */
    Bitmap originalBitmap;

    /**
     * Bitmap currently shown in the preview
     */
    Bitmap displayedBitmap;
    private ImageView previewImage;
    /**
     * Last strength value written to paint, in the range 55..255.
     */
    private int alpha;
    LinearLayout loadingView;
    SeekBar strengthSeekBar;
    ProgressBar loadingProgressBar;
    RecyclerView effectRecycler;
    EffectAdapter effectAdapter;
    /**
     * Which sort tab was last open, 0 for artist and 1 for material; showSortDialog reopens on
     * that tab.
     */
    int sortMode;
    /**
     * Entry names gathered by copyAssetFolder; copyThumbnailAssets copies each one out of the
     * thumbnails asset folder.
     */
    ArrayList thumbnailNames;
    private final float defaultScale;
    /**
     * Overlay bitmap scaled with the same factor as originalBitmap; it is the mask for the
     * background and foreground apply modes and stays null when the edit state has no overlay.
     */
    Bitmap foregroundBitmap;
    ViewGroup container;
    /**
     * Sort dialog rebuilt by each showSortDialog call; dismissSortDialog tolerates it being null.
     */
    androidx.appcompat.app.AlertDialog sortDialog;

    LinearProgressIndicator progressIndicator;
    PaintingSortAdapter materialAdapter;
    PaintingSortAdapter artistAdapter;
    LinearLayout sortPanel;
    /**
     * Synchronized list of PhotoItem entries parsed from the catalog; showSortPanel opens the
     * panel only when it is non-empty.
     */
    List photos;
    PaintingPhotoAdapter photoAdapter;
    RecyclerView photoRecycler;
    ImageButton sortButton;
    /**
     * Artist and material queries are kept so a rebuilt sort dialog re-applies the last search.
     */
    String artistQuery;
    String materialQuery;
    /**
     * First visible rows of the two sort lists, recorded while scrolling and restored when the
     * dialog is rebuilt.
     */
    int materialScrollPosition;
    int artistScrollPosition;
    SearchView photoSearchView;
    RelativeLayout selectedFilterLayout;
    TextView selectedFilterText;
    /**
     * Distinct non-blank artists and materials from the catalog, each with an occurrence count and
     * sorted by name ignoring case.
     */
    List artistFilters;
    List materialFilters;
    TextView loadingText;
    TextView loadingProgressText;

    TextView artNameText;
    TextView materialsText;
    ImageView artImage;
    /**
     * Receives requestDismiss when the host asks to save through onSaveRequested.
     */
    EffectDialog.DismissListener resultCallback;

    LinearLayout applyAllButton;
    LinearLayout applyBackgroundButton;
    LinearLayout applyForegroundButton;

    /**
     * Shared by the three apply-target buttons; it tells them apart by view id.
     */
    View.OnClickListener applyActionClickListener;

    /**
     * Touch handler for the compare button; see onCompareTouch.
     */
    View.OnTouchListener compareTouchListener;

    /**
     * Which part of the image the style covers: all of it, only outside the overlay mask, or only
     * inside it.
     */
    AppConfig.LayerTarget applyAction;

    public MisaRoDialog() {
        this.defaultScale = 1;
        this.alpha = 255;
        // Starts on ALL; onCreateView resets it again before the buttons are first drawn.
        applyAction = AppConfig.LayerTarget.ALL;
        // Identity until onCreateView copies the edit state's crop matrix into it.
        matrix = new Matrix();
        compareTouchListener = (view, event) -> onCompareTouch(view, event);
        this.thumbnailNames =new ArrayList<>();
        this.artistQuery = "";
        this.materialQuery = "";
        this.applyActionClickListener = new View.OnClickListener() {
            @Override
            @SuppressLint("NonConstantResourceId")
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.applyActionAll:
                        MisaRoDialog.this.setApplyAction(AppConfig.LayerTarget.ALL);
                        return;
                    case R.id.applyActionBackground:
                    case R.id.applyActionForeground:
                        // Both masked modes need an overlay; without one a toast is shown and the
                        // current target stays unchanged.
                        if (MisaRoDialog.this.editState.getOverlayBitmap() == null) {
                            ImageUtils.showToastOnUiThread(MisaRoDialog.this.getActivity(), AppConfig.tempDownloadPath, 0);
                            return;
                        }
                        if (view.getId() == R.id.applyActionBackground) {
                            MisaRoDialog.this.applyAction = AppConfig.LayerTarget.BACKGROUND;
                        } else {
                            MisaRoDialog.this.applyAction = AppConfig.LayerTarget.FOREGROUND;
                        }
                        // setApplyAction repaints the buttons and refreshes the preview for the
                        // new target.
                        MisaRoDialog dialog = MisaRoDialog.this;
                        dialog.setApplyAction(dialog.applyAction);
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * Dismisses only a showing dialog and only while the fragment is at least RESUMED; in any
     * other state the call does nothing.
     */
    private void dismissSortDialog() {
        Dialog dialog = this.sortDialog;
        if (dialog != null && dialog.isShowing() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            this.sortDialog.dismiss();
        }
    }

    /**
     * Copies every thumbnail asset to filesDirPath/artFolder/name, the path computeMisaRo reads
     * preset artwork from. A file that already exists is left alone, so later openings skip the
     * copy.
     */
    private void copyThumbnailAssets() {
        if (getContext() == null) {
            return;
        }
        // Fills thumbnailNames before the loop walks it.
        copyAssetFolder("thumbnails");
        for (String name : (ArrayList<String>) this.thumbnailNames) {
            String path = AppConfig.artFolder + name;
            File f = new File(AppConfig.filesDirPath + File.separator + path);
            if (!f.exists()) {
                try {
                    // Parent folders are created first because FileOutputStream does not create
                    // them.
                    File np = new File(f.getParent());
                    if (!np.exists()) {
                        np.mkdirs();
                    }
                    try (InputStream is = getContext().getAssets().open("thumbnails" + File.separator + name);
                         FileOutputStream fos = new FileOutputStream(f)) {
                        ImageFileUtils.copyStream(is, fos);
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A half-written file is removed so the exists check copies it again on the
                    // next opening.
                    f.delete();
                }
            }
        }
    }

    /**
     * Walks an asset folder recursively and appends entry names to thumbnailNames, returning false
     * as soon as a listing throws. AssetManager.list returns an empty array for a plain file, so a
     * file such as thumbnails/a.jpg recurses once, returns true and has "a.jpg" added. A
     * subfolder's name is added after its contents.
     */
    private boolean copyAssetFolder(String path) {
        try {
            String[] files = getContext().getAssets().list(path);
            if (files.length > 0) {
                for (String file : files) {
                    if (!copyAssetFolder(path + File.separator + file)) {
                        return false;
                    }
                    else {
                        this.thumbnailNames.add(file);
                    }
                }
            }
            return true;
        } catch (IOException f) {
            return false;
        }
    }

    /**
     * Builds a new sort dialog on every call but reuses both adapters, so the filtered lists,
     * queries, tab and scroll positions carry over from the last time it was open.
     */
    private void showSortDialog() {
        if (getContext() == null) {
            return;
        }
        // Inflated against the fragment container for layout params but not attached; the dialog
        // owns the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.painting_sort_layout, this.container, false);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setView(view);
        this.sortDialog = builder.create();
        view.findViewById(R.id.closeSortLayout).setOnClickListener(view1 -> onCloseSortClicked(view1));
        view.findViewById(R.id.openSortByArtistLayout).setOnClickListener(view1 -> onSortByArtistSelected(view, view1));
        view.findViewById(R.id.openSortByMaterialLayout).setOnClickListener(view1 -> onSortByMaterialSelected(view, view1));

        RecyclerView recyclerView = view.findViewById(R.id.sortByArtistPaintingsRecyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager((Context) getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The artist adapter is created once and shares artistFilters, so later showings keep its
        // filter state.
        if (this.artistAdapter == null) {
            this.artistAdapter = new PaintingSortAdapter(this.artistFilters, this, PaintingSortAdapter.SortType.ARTIST);
        }
        recyclerView.setAdapter(this.artistAdapter);
        // Records the first visible row so the next dialog can scroll back to it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                MisaRoDialog.this.artistScrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
            }
        });

        RecyclerView recyclerView2 = view.findViewById(R.id.sortByMaterialPaintingsRecyclerView);
        final LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager((Context) getContext(), RecyclerView.VERTICAL, false);
        recyclerView2.setLayoutManager(linearLayoutManager2);
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        if (this.materialAdapter == null) {
            this.materialAdapter = new PaintingSortAdapter(this.materialFilters, this, PaintingSortAdapter.SortType.MATERIAL);
        }
        recyclerView2.setAdapter(this.materialAdapter);
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                MisaRoDialog.this.materialScrollPosition = linearLayoutManager2.findFirstVisibleItemPosition();
            }
        });
        SearchView artistSearchView = view.findViewById(R.id.artistSearchView);
        artistSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting filters like typing and also hides the keyboard of the focused view; any
            // exception is logged so the dialog stays open.
            public boolean onQueryTextSubmit(String query) {
                try {
                    MisaRoDialog.this.artistQuery = query;
                    MisaRoDialog.this.artistAdapter.filter(query);
                    MisaRoDialog.this.artistAdapter.notifyDataSetChanged();
                    if (!(MisaRoDialog.this.getDialog() == null || MisaRoDialog.this.getContext() == null)) {
                        View currentFocusView = MisaRoDialog.this.getDialog().getCurrentFocus();
                        if (currentFocusView != null) {
                            ((InputMethodManager) MisaRoDialog.this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                MisaRoDialog.this.artistQuery = newText;
                MisaRoDialog.this.artistAdapter.filter(newText);
                MisaRoDialog.this.artistAdapter.notifyDataSetChanged();
                return false;
            }
        });
        artistSearchView.setOnClickListener(view1 -> expandArtistSearch(artistSearchView, view1));
        SearchView materialSearchView = view.findViewById(R.id.materialSearchView);
        materialSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                try {
                    MisaRoDialog.this.materialQuery = query;
                    MisaRoDialog.this.materialAdapter.filter(query);
                    MisaRoDialog.this.materialAdapter.notifyDataSetChanged();
                    if (!(MisaRoDialog.this.getDialog() == null || MisaRoDialog.this.getContext() == null)) {
                        View currentFocusView = MisaRoDialog.this.getDialog().getCurrentFocus();
                        if (currentFocusView != null) {
                            ((InputMethodManager) MisaRoDialog.this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                MisaRoDialog.this.materialQuery = newText;
                MisaRoDialog.this.materialAdapter.filter(newText);
                MisaRoDialog.this.materialAdapter.notifyDataSetChanged();
                return false;
            }
        });
        materialSearchView.setOnClickListener(view1 -> expandMaterialSearch(materialSearchView, view1));
        // Setting the stored queries with submit true runs the listeners above, so both lists are
        // filtered again before the dialog appears.
        artistSearchView.setQuery(this.artistQuery, true);
        materialSearchView.setQuery(this.materialQuery, true);
        // Clicking the saved tab runs the tab handler, which shows that list, highlights the tab
        // and writes sortMode back unchanged.
        if (this.sortMode == 0) {
            view.findViewById(R.id.openSortByArtistLayout).performClick();
        } else {
            view.findViewById(R.id.openSortByMaterialLayout).performClick();
        }
        recyclerView.scrollToPosition(this.artistScrollPosition);
        recyclerView2.scrollToPosition(this.materialScrollPosition);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        this.sortDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.sortDialog.show();
    }

    /**
     * Creates and shows the dialog. setStyleTask registers the dialog for tile progress, so task
     * must be non-null. All fields are set before show so onCreateView finds them in place.
     */
    public static MisaRoDialog show(AppCompatActivity activity, PhotoState editState, OnMisaRoListener callback, StyleTransferTask task, Uri imageUri, EffectDialog.DismissListener resultCallback) {
        MisaRoDialog dialog = new MisaRoDialog();
        dialog.setStyleTask(task);
        dialog.setEditState(editState);
        dialog.setImageUri(imageUri);
        dialog.setCallback(callback);
        dialog.resultCallback = resultCallback;
        dialog.show(activity.getSupportFragmentManager(), "MisaRoDialog");
        return dialog;
    }


    /**
     * Saves bitmaps for EraseActivity on its own single-thread executor and keeps touches blocked
     * until launchEraseActivity or onEraseResult clears the busy state.
     */
    private void startMisaRo() {
        showProgress(true);
        ExecutorService eraseExecutor = Executors.newSingleThreadExecutor();
        AsyncRunner.execute(() -> saveImagesForErase(), eraseExecutor);
        // shutdown does not cancel a task already handed to the executor; it only lets the thread
        // end once that task finishes.
        eraseExecutor.shutdown();
    }

    /**
     * Called by the adapters with the chosen position, 0 for the original image, a preset index,
     * or -1 for the catalog painting; it always restyles.
     */
    @Override
    public void onEffectSelected(int position) {
        this.selectedPosition = position;
        if (!(getDialog() == null || getContext() == null || getDialog().getCurrentFocus() == null)) {
            // Clearing focus fires onSearchFocusChanged, which shrinks the photo panel back to a
            // third of thumbHeight.
            photoSearchView.clearFocus();
        }
        updatePreview(true);
    }

    /**
     * Refreshes the preview for selectedPosition. With true the artwork changed, so the info bar
     * is updated and a new stylize run starts. With false only the composite is rebuilt from
     * styledResult.
     */
    public void updatePreview(boolean shouldAfterChangeOrApply) {
        // Position 0 shows the untouched original and drops any result, so save and compare fall
        // back to the original.
        if (this.selectedPosition == 0) {
            this.displayedBitmap = null;
            previewImage.setImageBitmap(this.originalBitmap);
            photoAdapter.downloading = false;
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (shouldAfterChangeOrApply) {
            loadingText.setVisibility(View.VISIBLE);
            loadingProgressText.setVisibility(View.VISIBLE);
            // Resets the percent label; onTile updates it as tiles finish.
            loadingProgressText.setText("%" + "0");
            if (this.selectedPosition > 0) {
                artNameText.setText(Html.fromHtml("<b>" + ((EffectItem) effectAdapter.items.get(this.selectedPosition)).getTitle() + "</b>"));
                materialsText.setVisibility(View.GONE);
                materialsText.setText("");
                Glide.with(getContext())
                        .load(effectAdapter.getImageUrl())
                        .into(artImage);
            } else if (this.selectedPosition == -1) {
                artNameText.setText(Html.fromHtml("<b>" + photoAdapter.getSelectedItem().getTitle() + "</b>" + " by " + "<b>" + photoAdapter.getSelectedItem().getArtist() + "</b>"));
                materialsText.setVisibility(View.VISIBLE);
                materialsText.setText("Material: " + photoAdapter.getSelectedItem().getMaterial() + "\nDate Made: " + photoAdapter.getSelectedItem().getDate());
                Glide.with(getContext())
                        .load(photoAdapter.getSelectedFilePath())
                        .into(artImage);
            }
        }
        // A new artwork or a missing result shows the full loading view and seeds displayedBitmap
        // with a copy of the original. A strength or target change shows only the small spinner
        // and keeps the previous result. With false and no result, computeMisaRo skips stylize, so
        // applyStyledBitmap reports the error toast.
        if (shouldAfterChangeOrApply || this.styledResult == null) {
            this.progressIndicator.setProgress(0);
            showLoadingView(true);
            this.displayedBitmap = this.originalBitmap.copy(this.originalBitmap.getConfig(), this.originalBitmap.isMutable());
        } else {
            showProgress(true);
            this.displayedBitmap = this.styledResult;
        }
        // A request made while a run is still active starts no task; it is dropped rather than
        // queued.
        AsyncRunner.Task task = () -> computeMisaRo(shouldAfterChangeOrApply);
        // Only start a new run when no executor is active
        if (this.executor == null) {
            AsyncRunner.execute(task, this.executor = Executors.newSingleThreadExecutor());
        } else if (this.executor.isShutdown()) {
            AsyncRunner.execute(task, this.executor = Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Runs on the executor thread. When resultPart is true and the dialog is showing, it loads the
     * content and style bitmaps and calls stylize. Any exception leaves styledResult null. It
     * always posts applyStyledBitmap, which ends the run.
     */
    private void computeMisaRo(boolean resultPart) {
        try {
            if (this.styleTask != null && resultPart && getDialog() != null && getContext() != null && getDialog().isShowing()) {
                String selectedEffect;
                // Presets are read from the files copied by copyThumbnailAssets; position -1 uses
                // the file path of the painting picked in the photo adapter.
                if (this.selectedPosition != -1) {
                    selectedEffect = AppConfig.filesDirPath + File.separator + AppConfig.artFolder + ((EffectItem) effectAdapter.items.get(this.selectedPosition)).getFileName();
                } else {
                    selectedEffect = this.photoAdapter.getSelectedFilePath();
                }

                if (this.contentStyleBitmap == null) {
                    try {
                        // Glide blocks on this worker thread until the 256-pixel crop is ready;
                        // Picasso rebuilds the same size from imageUri if Glide returns null or
                        // fails.
                        this.contentStyleBitmap = (Bitmap) Glide.with(getContext()).asBitmap().load(this.originalBitmap).override(256).centerCrop().submit().get();
                        if (this.contentStyleBitmap == null) {
                            this.contentStyleBitmap = Picasso.get().load(this.imageUri).resize(256, 256).centerCrop().get();
                        }
                    } catch (ExecutionException | InterruptedException ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().setCustomKey("MisaRoDialog", "littleContentStyleBitmap cant created");
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        this.contentStyleBitmap = Picasso.get().load(this.imageUri).resize(256, 256).centerCrop().get();
                    }
                }
                try {
                    // decodeFile returns null rather than throwing when the file is missing or
                    // unreadable, so Picasso is tried next.
                    this.styleBitmap = BitmapFactory.decodeFile(selectedEffect);
                    if (this.styleBitmap == null) {
                        this.styleBitmap = Picasso.get().load(selectedEffect).get();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().setCustomKey("MisaRoDialog", "littleStyleBitmap cant created");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    this.styleBitmap = Picasso.get().load(selectedEffect).get();
                }

                // Strength 1.0 asks for the full style; the seek bar's strength is applied later
                // through paint alpha. The task reports progress through onTile.
                this.styledResult = this.styleTask.stylize(getContext(), this.contentStyleBitmap, this.imageUri, this.styleBitmap, 1.0f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("MisaRoDialog", "ApplyMisaRo onBackground");
            FirebaseCrashlytics.getInstance().recordException(ex);
            this.styledResult = null;
        }
        // Compositing touches views, so it is posted to the UI thread.
        AsyncRunner.runOnUiThread(() -> {
            applyStyledBitmap();
        });
    }

    /**
     * Runs on the UI thread after each background run and builds displayedBitmap from
     * originalBitmap and styledResult. The styled layer is drawn with paint, so progress 200 gives
     * alpha 255 (fully opaque) and progress 0 gives alpha 55, about 22 percent. In masked modes
     * the styled layer is first cut by the overlay mask.
     */
    private void applyStyledBitmap() {
        try {
            if (this.styledResult != null) {
                if (this.applyAction == AppConfig.LayerTarget.BACKGROUND || this.applyAction == AppConfig.LayerTarget.FOREGROUND) {
                    // A masked mode without an overlay shows a toast and keeps the plain styled
                    // result as the saved bitmap.
                    if (this.foregroundBitmap == null) {
                        ImageUtils.showToastOnUiThread(getActivity(), AppConfig.tempDownloadPath, 0);
                        this.displayedBitmap = this.styledResult;
                    } else {
                        // The original is drawn first so pixels the mask removes keep their
                        // unstyled look.
                        Bitmap inner = Bitmap.createBitmap(this.originalBitmap.getWidth(), this.originalBitmap.getHeight(), this.originalBitmap.getConfig());
                        Canvas outerCanvas = new Canvas(inner);
                        outerCanvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);

                        Bitmap roiLayer;
                        if (this.applyAction == AppConfig.LayerTarget.BACKGROUND) {
                            // The boolean passed to applyMask is the only difference between the
                            // two masked modes, true for background and false for foreground.
                            // matrix places the scaled overlay over the styled image.
                            roiLayer = BlendUtils.applyMask(this.styledResult, this.foregroundBitmap, this.matrix, true);
                        } else {
                            roiLayer = BlendUtils.applyMask(this.styledResult, this.foregroundBitmap, this.matrix, false);
                        }

                        if (roiLayer != null) {
                            outerCanvas.drawBitmap(roiLayer, 0.0f, 0.0f, this.paint);
                        }

                        if (inner != null) {
                            previewImage.setImageBitmap(inner);
                            // Saves a mutable copy, so recycling or redrawing the preview bitmap
                            // does not change what save returns.
                            this.displayedBitmap = inner.copy(inner.getConfig(), true);
                        }

                        // The mask layer has already been drawn into the canvas, so its pixels can
                        // be freed.
                        if (ImageUtils.isUsable(roiLayer)) {
                            roiLayer.recycle();
                        }
                    }
                } else {
                    // ALL mode draws the styled bitmap over the whole original at the strength
                    // alpha.
                    Bitmap local = Bitmap.createBitmap(this.originalBitmap.getWidth(), this.originalBitmap.getHeight(), this.originalBitmap.getConfig());
                    Canvas localCanvas = new Canvas(local);
                    localCanvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
                    localCanvas.drawBitmap(this.styledResult, 0.0f, 0.0f, this.paint);
                    this.displayedBitmap = local;
                    previewImage.setImageBitmap(local);
                }
            } else {
                FirebaseCrashlytics.getInstance().setCustomKey("MisaRo", "currentStyledBitmap null");
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Exception"));
                ImageUtils.showToastOnUiThread(getActivity(), "Sorry, something went wrong with the AI :(", 0);
            }

            // Loading indicators are cleared only while the dialog still exists.
            if (getDialog() != null) {
                showProgress(false);
                showLoadingView(false);
            }

            // The photo adapter's downloading flag is cleared after every run, whether it
            // succeeded or failed.
            photoAdapter.downloading = false;
        } catch (Exception ex) {
            if (getDialog() != null) {
                showProgress(false);
                showLoadingView(false);
            }

            photoAdapter.downloading = false;
            ex.printStackTrace();
        }
        // Shutting the executor down is what lets the next updatePreview start a run; this line is
        // reached after success and after a caught error alike.
        this.executor.shutdown();
    }

    @Override
    public void setSortShown(boolean sortShown) {
        if (sortShown) {
            showSortPanel();
        }
    }

    /**
     * Resets all three target buttons, then marks the one for applyAction as selected.
     */
    public void updateApplyActionButtons(View view) {
        view.findViewById(R.id.applyActionAll).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        view.findViewById(R.id.applyActionBackground).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        view.findViewById(R.id.applyActionForeground).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        if (this.applyAction == AppConfig.LayerTarget.ALL) {
            view.findViewById(R.id.applyActionAll).setBackgroundResource(R.drawable.apply_action_btn_selected);
        } else if (this.applyAction == AppConfig.LayerTarget.BACKGROUND) {
            view.findViewById(R.id.applyActionBackground).setBackgroundResource(R.drawable.apply_action_btn_selected);
        } else if (this.applyAction == AppConfig.LayerTarget.FOREGROUND) {
            view.findViewById(R.id.applyActionForeground).setBackgroundResource(R.drawable.apply_action_btn_selected);
        }
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // -1 is MATCH_PARENT, so the dialog window fills the screen over a black background.
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    /**
     * Unselects both tabs and then selects the clicked one.
     */
    public void highlightSortTab(View clickedTextView, View sortDialogView) {
        sortDialogView.findViewById(R.id.openSortByArtistLayout).setBackgroundResource(R.drawable.painting_sort_tab_unselected);
        sortDialogView.findViewById(R.id.openSortByMaterialLayout).setBackgroundResource(R.drawable.painting_sort_tab_unselected);
        clickedTextView.setBackgroundResource(R.drawable.painting_sort_tab_selected);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getDialog() != null) {
            // Applies the tool dialog's window animation style.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Builds the view. It dismisses at once when the edit state, activity, dialog, context,
     * preview view or edit bitmap is missing. It also prepares originalBitmap, foregroundBitmap
     * and matrix, which every later composite depends on.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.editState == null || getActivity() == null || getDialog() == null || getContext() == null) {
            dismiss();
            return null;
        }
        // 1 is Window.FEATURE_NO_TITLE and 1024 is FLAG_FULLSCREEN; the feature must be requested
        // before the content view is added.
        getDialog().getWindow().requestFeature(1);
        getDialog().getWindow().setFlags(1024, 1024);
        View v = inflater.inflate(R.layout.style_transfer_layout, container, false);
        this.container = container;
        this.strengthSeekBar = v.findViewById(R.id.misaRoSeekBar);
        this.loadingView = v.findViewById(R.id.misaRoLoadingView);
        this.loadingProgressBar = v.findViewById(R.id.lonelyLoadingProgressBar);
        this.loadingText = v.findViewById(R.id.loading_text);
        this.loadingProgressText = v.findViewById(R.id.loading_progress);
        this.progressIndicator = v.findViewById(R.id.misaRoProgressIndicator);
        this.previewImage = v.findViewById(R.id.previewStylishImage);
        this.effectRecycler = v.findViewById(R.id.rvEffect);
        this.artNameText = v.findViewById(R.id.art_name);
        this.materialsText = v.findViewById(R.id.materials);
        this.artImage = v.findViewById(R.id.art_image);
        // The info-bar artwork thumbnail is a seventh of the thumbnail height in both directions.
        this.artImage.getLayoutParams().width = AppConfig.thumbHeight / 7;
        this.artImage.getLayoutParams().height = AppConfig.thumbHeight / 7;
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        this.artNameText.setTypeface(face);
        if (this.previewImage == null || this.editState.getEditBitmap() == null) {
            dismiss();
            return null;
        }
        // Scale the image down if it is too large
        float originalWidth = editState.getEditBitmap().getWidth();
        float originalHeight = editState.getEditBitmap().getHeight();
        float maxAlloDimension = AppConfig.canvasWidthMedium;
        // The factor is how far the longer side exceeds the limit; for example, a 4000×3000 edit
        // with a 2000 limit gives 2, so both bitmaps become 2000×1500. A factor of 1 or less keeps
        // the original bitmaps.
        float resizedFactor = Math.max(originalWidth, originalHeight) / maxAlloDimension;

        if (resizedFactor > 1) {
            this.originalBitmap = Bitmap.createScaledBitmap(editState.getEditBitmap(),
                    (int) (originalWidth / resizedFactor), (int) (originalHeight / resizedFactor),
                    false
            );

            if (editState.getOverlayBitmap() != null) {
                foregroundBitmap = Bitmap.createScaledBitmap(editState.getOverlayBitmap(),
                        (int) (originalWidth / resizedFactor), (int) (originalHeight / resizedFactor),
                        false);

                // An identity crop matrix needs no change. Otherwise only the translation is
                // divided by the factor, matching the scaled bitmaps, and the scale and skew
                // entries are kept.
                if (editState.getCropMatrix() != null && !editState.getCropMatrix().equals(new Matrix())) {
                    float[] values = new float[9];
                    editState.getCropMatrix().getValues(values);
                    matrix.setValues(values);
                    values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / resizedFactor;
                    values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / resizedFactor;
                    matrix.setValues(values);
                }
            }
        } else {
            // Small enough already, so the edit state's own bitmaps are used without copying.
            this.originalBitmap = editState.getEditBitmap();

            if (editState.getOverlayBitmap() != null) {
                foregroundBitmap = editState.getOverlayBitmap();

                if (editState.getCropMatrix() != null) {
                    matrix.set(editState.getCropMatrix());
                }
            }
        }

        this.previewImage.setImageBitmap(this.originalBitmap);

        this.effectRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.effectRecycler.setHasFixedSize(true);

        // The preset files are copied before the adapter is built, so computeMisaRo finds them on
        // disk.
        copyThumbnailAssets();
        // The 120×120 thumbnail of the image is shown in the preset strip.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(ImageUtils.getThumbnailOrDefault(getContext(), this.originalBitmap), 120, 120);
        this.effectAdapter = new EffectAdapter(getActivity(), this, AssetCatalog.getArtworkPresets(), thumbnail);
        this.effectRecycler.setAdapter(this.effectAdapter);

        this.paint = new Paint();
        // A range of 0..200 plus 55 gives alpha 55..255. The initial progress is set before the
        // listener exists, so paint keeps its default alpha of 255 until the bar moves.
        this.strengthSeekBar.setMax(200);
        this.strengthSeekBar.setProgress(200);
        this.strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Alpha of the styled layer ranges from 55 to 255
                alpha = progress + 55;
                paint.setAlpha(alpha);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Strength changes only the paint alpha, so release recomposites the existing
                // result without restyling.
                updatePreview(false);
            }
        });
        v.findViewById(R.id.imgSave)
                .setOnClickListener(view -> onSaveClicked(view));
        v.findViewById(R.id.imgClose)
                .setOnClickListener(view -> onCloseClicked(view));
        v.findViewById(R.id.compare).setOnTouchListener(compareTouchListener);

        applyAllButton = v.findViewById(R.id.applyActionAll);
        applyBackgroundButton = v.findViewById(R.id.applyActionBackground);
        applyForegroundButton = v.findViewById(R.id.applyActionForeground);
        applyAllButton.setOnClickListener(applyActionClickListener);
        applyBackgroundButton.setOnClickListener(applyActionClickListener);
        applyForegroundButton.setOnClickListener(applyActionClickListener);
        v.findViewById(R.id.editForegroundFromStylishEffectDialog)
                .setOnClickListener(view -> onEditForegroundClicked(view));
        // Each new view starts on the ALL target with its button highlighted.
        this.applyAction = AppConfig.LayerTarget.ALL;
        updateApplyActionButtons(v);

        initPhotoPanel(v);
        return v;
    }

    /**
     * Loads the painting catalog and sets up its grid, search and filter chip. The catalog file
     * thumb.png in filesDirPath is extracted from an asset once and then read whole, run through
     * StringCodec.decode, and parsed as JSON. Its "photos" array fills photos, and the distinct
     * artists and materials with their counts fill the two filter lists.
     */
    public void initPhotoPanel(View v) {
        if (getContext() == null) {
            return;
        }
        v.findViewById(R.id.closePaintingsPhotoListLayout).setOnClickListener(view -> onClosePanelClicked(view));
        this.sortButton = v.findViewById(R.id.sortPaintings);
        this.sortButton.setOnClickListener(view -> onSortButtonClicked(view));
        this.sortPanel = v.findViewById(R.id.paintingPhotoImageListLayout);
        this.photos = Collections.synchronizedList(new ArrayList());
        this.photoRecycler = v.findViewById(R.id.photoRecyclerView);
        this.photoRecycler.setHasFixedSize(true);

        // photos is replaced here, so the list created above is discarded before anything is added
        // to it.
        this.photos = Collections.synchronizedList(new ArrayList());
        this.artistFilters = Collections.synchronizedList(new ArrayList());
        this.materialFilters = Collections.synchronizedList(new ArrayList());
        NpaGridLayoutManager gridLayoutManager = new NpaGridLayoutManager((Context) getContext(), AppConfig.rowCount);
        this.photoRecycler.setLayoutManager(gridLayoutManager);
        this.photoRecycler.setItemAnimator(new DefaultItemAnimator());
        this.selectedFilterLayout = v.findViewById(R.id.selectedPaintingFilterLayout);
        this.selectedFilterLayout.setVisibility(View.GONE);
        this.selectedFilterText = v.findViewById(R.id.selectedPaintingFilterText);
        this.selectedFilterLayout.setOnClickListener(view -> clearPaintingFilter(view));
        File thumb = null;
        String rtsDocStr = null;
        try {

            thumb = new File(AppConfig.filesDirPath + File.separator + "thumb.png");
            if(!thumb.exists()){
                ImageFileUtils.unzip(thumb.getAbsolutePath(), getContext().getAssets().open("anim/thumb.jpg"));
            }
            if(thumb.exists()){
                InputStream is = new FileInputStream(thumb);
                // available() is taken as the full file length, and the whole file is read in one
                // call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                rtsDocStr = new String(buffer);
                rtsDocStr = StringCodec.decode(rtsDocStr);
            }

            JSONObject wholeRTSDocument = new JSONObject(rtsDocStr);

            JSONArray rtsDocPages = wholeRTSDocument.getJSONArray("photos");

            if(rtsDocPages != null){
                // Each entry supplies the id under "i", the artist under "p", the title under "a",
                // the material under "m" and the date under "c".
                for (int i = 0; i < rtsDocPages.length(); i++) {
                    JSONObject serializedPage = rtsDocPages.getJSONObject(i);
                    final int pageNo = serializedPage.getInt("i");
                    final String paintingArtist = serializedPage.getString("p");
                    final String paintingTitle = serializedPage.getString("a");
                    final String paintingMaterial = serializedPage.getString("m");
                    final String paintingDate = serializedPage.getString("c");
                    PhotoItem item = new PhotoItem(pageNo, paintingTitle, paintingArtist, paintingDate, paintingMaterial, getActivity());
                    // Every entry except those at indexes 0, 3, 6 and so on is marked highlighted.
                    if (i % 3 != 0){
                        item.setHighlighted(true);
                    }
                    this.photos.add(item);
                    // Blank names are skipped; an artist seen again only has its count increased,
                    // so each name appears once.
                    if (!paintingArtist.trim().equals("")) {
                        if (!containsName(this.artistFilters, paintingArtist)) {
                            this.artistFilters.add(new FilterOption(paintingArtist));
                        } else {
                            findItemByName(this.artistFilters, paintingArtist).increment();
                        }
                    }
                    if (!paintingMaterial.trim().equals("")) {
                        if (!containsName(this.materialFilters, paintingMaterial)) {
                            this.materialFilters.add(new FilterOption(paintingMaterial));
                        } else {
                            findItemByName(this.materialFilters, paintingMaterial).increment();
                        }
                    }
                }
            }
            // Both filter lists are sorted by name ignoring case, so they appear alphabetically in
            // the sort dialog.
            this.artistFilters.sort((Comparator<FilterOption>)(o1, o2) -> compareArtists(o1,o2));
            this.materialFilters.sort((Comparator<FilterOption>)(o1, o2) -> compareMaterials(o1,o2));
        }
        catch (JSONException | IOException e){
            e.printStackTrace();
            // A catalog that fails to read or parse is deleted so the next opening extracts it
            // again.
            if(thumb.exists()){
                thumb.delete();
            }
        }

        this.photoAdapter = new PaintingPhotoAdapter(this.photos, this, getContext());
        this.photoRecycler.setAdapter(this.photoAdapter);
        // Clearing the recycled views stops rows bound to the old data from being reused.
        this.photoRecycler.getRecycledViewPool().clear();
        this.photoAdapter.notifyDataSetChanged();
        this.photoSearchView = v.findViewById(R.id.photoSearchView);
        this.photoSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Filters by title and artist and hides the keyboard; exceptions are logged.
            public boolean onQueryTextSubmit(String query) {
                try {
                    MisaRoDialog.this.photoAdapter.filterByNameAndArtist(query);
                    MisaRoDialog.this.photoAdapter.notifyDataSetChanged();
                    if (!(MisaRoDialog.this.getDialog() == null || MisaRoDialog.this.getContext() == null)) {
                        View currentFocusView = MisaRoDialog.this.getDialog().getCurrentFocus();
                        if (currentFocusView != null) {
                            ((InputMethodManager) MisaRoDialog.this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                int maxHeight = AppConfig.thumbHeight;
                int minHeight = AppConfig.thumbHeight / 3;
                // Typing while the panel is at or below a third of thumbHeight grows it to full
                // thumbHeight over 500 ms, so the matches are visible.
                if (MisaRoDialog.this.sortPanel.getHeight() <= minHeight) {
                    ValueAnimator animator = ValueAnimator.ofInt(minHeight, maxHeight);
                    animator.addUpdateListener(self -> {
                        MisaRoDialog.this.sortPanel.getLayoutParams().height = (Integer) self.getAnimatedValue();
                        MisaRoDialog.this.sortPanel.requestLayout();
                    });
                    animator.setDuration(500);
                    animator.start();
                }
                MisaRoDialog.this.photoAdapter.filterByNameAndArtist(newText);
                MisaRoDialog.this.photoAdapter.notifyDataSetChanged();
                return false;
            }
        });
        this.photoSearchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        this.photoSearchView.setOnClickListener(view -> onPhotoSearchClicked(view));
    }

    /**
     * Applies the chosen artist or material filter to the grid. The search box is replaced by a
     * chip showing the filter name, and the sort dialog is closed; clicking the chip clears the
     * filter again.
     */
    @Override
    public void onSortSelected(String filterText, PaintingSortAdapter.SortType sortType) {

        if (sortType == PaintingSortAdapter.SortType.ARTIST) {
            this.photoAdapter.filterByArtist(filterText);

        } else if (sortType == PaintingSortAdapter.SortType.MATERIAL) {
            this.photoAdapter.filterByMaterial(filterText);
        }

        this.selectedFilterText.setText(filterText);
        this.photoSearchView.setVisibility(View.GONE);
        this.selectedFilterLayout.setVisibility(View.VISIBLE);
        this.photoAdapter.notifyDataSetChanged();
        dismissSortDialog();

    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Shows or hides the small spinner and blocks touches on the whole dialog window while it is
     * shown.
     */
    public void showProgress(boolean show) {
        if (getDialog() != null && getActivity() != null) {
            // Ignore touches on the window while busy
            if (show) {
                // FLAG_NOT_TOUCHABLE makes the window ignore touches. showLoadingView and setBusy
                // use the same flag, so whichever call clears it unblocks touches even if another
                // indicator is still showing.
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                this.loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                this.loadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same touch blocking as showProgress, but for the full loading overlay used while a new
     * artwork is stylized.
     */
    public void showLoadingView(boolean show) {
        if (getDialog() != null && getActivity() != null) {
            if (show) {
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                this.loadingView.setVisibility(View.VISIBLE);
            } else {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                this.loadingView.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Stores the target, repaints the buttons, and recomposites the current result. On the
     * original image (position 0) it only shows originalBitmap and clears the spinner.
     */
    public void setApplyAction(AppConfig.LayerTarget applyAction) {
        if (applyAction == AppConfig.LayerTarget.ALL) {
            this.applyAction = AppConfig.LayerTarget.ALL;
        } else if (applyAction == AppConfig.LayerTarget.BACKGROUND) {
            this.applyAction = AppConfig.LayerTarget.BACKGROUND;
        } else if (applyAction == AppConfig.LayerTarget.FOREGROUND) {
            this.applyAction = AppConfig.LayerTarget.FOREGROUND;
        }

        if (getView() != null) {
            updateApplyActionButtons(getView());
        }

        if (this.selectedPosition != 0) {
            updatePreview(false);
        } else {
            this.previewImage.setImageBitmap(this.originalBitmap);
            showProgress(false);
        }
    }

    /**
     * Toggles only the touch block, leaving both loading indicators unchanged.
     */
    @Override
    public void setBusy(boolean isBusy) {
        if (getDialog() != null && getActivity() != null) {
            if (isBusy) {
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }

    /**
     * Height update for the search-focus expand animation; requestLayout applies the new height.
     */
    private void setSortPanelHeight(ValueAnimator animator) {
        this.sortPanel.getLayoutParams().height = (Integer) animator.getAnimatedValue();
        this.sortPanel.requestLayout();
    }

    private void setSortPanelHeightAnimated(ValueAnimator animator) {
        this.sortPanel.getLayoutParams().height = (Integer) animator.getAnimatedValue();
        this.sortPanel.requestLayout();
    }

    /**
     * Search focus grows the photo panel from a third of thumbHeight to the full thumbHeight.
     * Losing focus shrinks it from its current height back to a third, each over 500 ms.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator animator = ValueAnimator.ofInt(AppConfig.thumbHeight / 3, AppConfig.thumbHeight);
            animator.addUpdateListener(this::setSortPanelHeight);
            animator.setDuration(500);
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(this.sortPanel.getHeight(), AppConfig.thumbHeight / 3);
            animator.addUpdateListener(this::setSortPanelHeightAnimated);
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Brings the search box back and an empty name query shows all paintings again.
     */
    private void clearPaintingFilter(View view) {
        this.photoSearchView.setVisibility(View.VISIBLE);
        this.selectedFilterLayout.setVisibility(View.GONE);
        this.photoAdapter.filterByNameAndArtist("");
        this.photoAdapter.notifyDataSetChanged();
    }

    /**
     * The style task may report from a worker thread, so the update is posted to the main looper.
     */
    @Override
    public void onTile(int pText) {
        new Handler(Looper.getMainLooper()).post(() ->{
            setProgressPercent(pText);
        });
    }

    /**
     * Animates the progress bar and shows the value with a leading percent sign, for example 40
     * becomes "%40".
     */
    private void setProgressPercent(int pText){
        this.progressIndicator.setProgress(pText, true);
        this.loadingProgressText.setText("%" + pText);
    }


    /**
     * Host callbacks: onForegroundEdited gets the overlay returned by EraseActivity, and
     * onMisaRoApplied gets the saved bitmap, or null when no effect was kept.
     */
    public interface OnMisaRoListener {
        void onForegroundEdited(Bitmap bitmap2);
        void onMisaRoApplied(Bitmap bitmap2);
    }

    @Override
    public void onSaveRequested() {
        // Forwards the save request; resultCallback must be set by show before this can be called.
        resultCallback.requestDismiss();
    }

    @Override
    public void setLoading(boolean loading) {
        showProgress(loading);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onEditForegroundClicked(View view) {
        startMisaRo();
    }

    private void onClosePanelClicked(View view) {
        toggleSortPanel();
    }

    private void onSortButtonClicked(View view) {
        showSortDialog();
    }

    private void onCloseSortClicked(View view) {
        dismissSortDialog();
    }

    // Shows the original image while pressed and the result once released
    private boolean onCompareTouch(View view, MotionEvent event) {
        int eventAction = event.getAction();
        // ACTION_DOWN returns true so the view keeps receiving the gesture. Other mid-gesture
        // events are consumed unchanged, and UP or CANCEL puts the result back.
        if (eventAction != MotionEvent.ACTION_DOWN) {
            if (eventAction != MotionEvent.ACTION_UP && eventAction != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            // With no result yet (original selected), the original simply stays on screen.
            if (this.displayedBitmap != null) {
                this.previewImage.setImageBitmap(this.displayedBitmap);
            }
            return false;
        }
        this.previewImage.setImageBitmap(this.originalBitmap);
        return true;
    }

    private void onPhotoSearchClicked(View view) {
        this.photoSearchView.setIconified(false);
    }

    private static void expandArtistSearch(SearchView searchView, View view) {
        searchView.setIconified(false);
    }

    private static void expandMaterialSearch(SearchView searchView, View view) {
        searchView.setIconified(false);
    }

    /**
     * Position 0 means no effect, so null is passed to the listener.
     */
    private void onSaveClicked(View view) {
        if (this.selectedPosition == 0) {
            this.displayedBitmap = null;
        }
        callback.onMisaRoApplied(this.displayedBitmap);
        dismiss();
    }

    /**
     * Shows the material list, highlights its tab and remembers it for the next showSortDialog.
     */
    private void onSortByMaterialSelected(View sortDialogView, View clickedView) {
        sortDialogView.findViewById(R.id.sortByArtistLayout).setVisibility(View.GONE);
        sortDialogView.findViewById(R.id.sortByMaterialLayout).setVisibility(View.VISIBLE);
        highlightSortTab(clickedView, sortDialogView);
        this.sortMode = 1;
    }

    private void onSortByArtistSelected(View sortDialogView, View clickedView) {
        sortDialogView.findViewById(R.id.sortByMaterialLayout).setVisibility(View.GONE);
        sortDialogView.findViewById(R.id.sortByArtistLayout).setVisibility(View.VISIBLE);
        highlightSortTab(clickedView, sortDialogView);
        this.sortMode = 0;
    }

    /**
     * Exact, case-sensitive name match, used to find counted entries.
     */
    private static boolean matchesMaterial(String paintingMaterial, FilterOption c) {
        return c.getName().equals(paintingMaterial);
    }

    private static boolean matchesArtist(String paintingArtist, FilterOption c) {
        return c.getName().equals(paintingArtist);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key first closes the sort dialog. If the photo panel is visible it collapses or
        // hides that instead; otherwise it asks before discarding the dialog.
        return new Dialog(getActivity(), getTheme()) {
            public void onBackPressed() {
                MisaRoDialog.this.dismissSortDialog();
                if (MisaRoDialog.this.sortPanel.getVisibility() == View.VISIBLE) {
                    MisaRoDialog.this.toggleSortPanel();
                } else {
                    new AlertDialog.Builder(getContext()).setMessage(R.string.dialog_discard_title).setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Confirmation is ignored while the activity is finishing, so nothing is
                        // dismissed on a closing screen.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dialog.dismiss();
                            dismiss();
                        }
                    }).setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss()).create().show();
                }
            }
        };
    }

    /**
     * Case-insensitive order, so "apple" sorts before "Banana".
     */
    private static int compareMaterials(FilterOption m1, FilterOption m2) {
        return m1.getName().compareToIgnoreCase(m2.getName());
    }

    private static int compareArtists(FilterOption a1, FilterOption a2) {
        return a1.getName().compareToIgnoreCase(a2.getName());
    }

    /**
     * Expand step for showSortPanel; setLayoutParams applies the new height.
     */
    private void expandSortPanelStep(ValueAnimator animator) {
        int int_height = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = this.sortPanel.getLayoutParams();
        layoutParams.height = int_height;
        this.sortPanel.setLayoutParams(layoutParams);
    }

    /**
     * True when any option's name equals name exactly; callers use it before findItemByName.
     */
    public boolean containsName(List list, String name) {
        return list.stream().filter(item -> matchesArtist(name, (FilterOption) item)).findFirst().isPresent();
    }

    /**
     * Optional.get throws when no option matches, so callers first check containsName.
     */
    public FilterOption findItemByName(List list, String name) {
        return (FilterOption) list.stream().filter(item -> matchesMaterial(name, (FilterOption) item)).findFirst().get();
    }

    /**
     * Collapse step; once the height reaches 0 the panel is set to GONE so showSortPanel can show
     * it again.
     */
    private void collapseSortPanelStep(ValueAnimator animator) {
        int int_height = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = this.sortPanel.getLayoutParams();
        layoutParams.height = int_height;
        this.sortPanel.setLayoutParams(layoutParams);
        if (int_height == 0) {
            this.sortPanel.setVisibility(View.GONE);
        }
    }

    private void setSortHeightFromAnimator(ValueAnimator animator) {
        this.sortPanel.getLayoutParams().height = (Integer) animator.getAnimatedValue();
        this.sortPanel.requestLayout();
    }

    /**
     * A panel taller than a third of thumbHeight shrinks to that third over 500 ms. A smaller
     * panel slides down and shrinks to 0 over 300 ms, then hides. For example, with thumbHeight
     * 600 the threshold is 200.
     */
    private void toggleSortPanel() {
        if (this.sortPanel.getHeight() > AppConfig.thumbHeight / 3) {
            ValueAnimator animator = ValueAnimator.ofInt(AppConfig.thumbHeight, AppConfig.thumbHeight / 3);
            animator.addUpdateListener(self -> setSortHeightFromAnimator(self));
            animator.setDuration(500);
            animator.start();
            return;
        }
        // Moves the panel down by the gap between full thumbHeight and its current height while it
        // collapses.
        ObjectAnimator.ofFloat(this.sortPanel, "translationY", new float[]{0.0f, (float) (AppConfig.thumbHeight - this.sortPanel.getHeight())}).start();
        ValueAnimator animator = ValueAnimator.ofInt(this.sortPanel.getHeight(), 0);
        animator.addUpdateListener(self -> collapseSortPanelStep(self));
        animator.setDuration(300);
        animator.start();
    }

    /**
     * 0 shows the original; a positive value indexes effectAdapter.items; -1 means the painting
     * picked in the photo grid.
     */
    private int selectedPosition = 0;

    /**
     * Slides the photo panel up and grows it from 0 to a third of thumbHeight over 300 ms, then
     * fades in the sort button. Nothing happens when the catalog is empty.
     */
    private void showSortPanel() {
        final Animation fadeInLayoutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        this.sortButton.clearAnimation();
        this.sortButton.setAnimation(fadeInLayoutAnimation);
        if (this.photos.size() > 0) {
            ObjectAnimator.ofFloat(this.sortPanel, "translationY", new float[]{(float) (AppConfig.thumbHeight - this.sortPanel.getHeight()), 0.0f}).start();
            this.sortPanel.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(0, (int) (((float) AppConfig.thumbHeight) / 3.0f));
            animator.addUpdateListener(self -> expandSortPanelStep(self));
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fadeInLayoutAnimation.start();
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Registers this dialog for tile progress, so the task must be non-null.
     */
    public void setStyleTask(StyleTransferTask styleTask) {
        this.styleTask = styleTask;
        this.styleTask.setTileCallback(this);
    }

    public void setEditState(PhotoState editState) {
        this.editState = editState;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setCallback(OnMisaRoListener callback) {
        this.callback = callback;
    }

    /**
     * shutdownNow interrupts a stylize run still in progress before the task's resources are
     * released.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.executor != null) {
            this.executor.shutdownNow();
        }

        if (styleTask != null) {
            this.styleTask.release();
        }
    }

    /**
     * Runs on the erase executor. It writes the full original bitmap and, if present, the overlay
     * as PNG cache files. When the original or context is missing it only clears the busy state on
     * the UI thread.
     */
    private void saveImagesForErase() {
        if (this.editState.getOriginalBitmap() == null || getContext() == null) {
            AsyncRunner.runOnUiThread(() -> showProgress(false));
        } else {
            File originalBitmapFile = ImageFileUtils.saveBitmapToCache(getContext(), "originalFile", this.editState.getOriginalBitmap(), AppConfig.ImageFormat.PNG);
            File foregroundFile = null;
            if (this.editState.getOverlayBitmap() != null) {
                foregroundFile = ImageFileUtils.saveBitmapToCache(getContext(), "foregroundFile", this.editState.getOverlayBitmap(), AppConfig.ImageFormat.PNG);
            }
            final File finalForegroundFile = foregroundFile;
            AsyncRunner.runOnUiThread(
                    () -> launchEraseActivity(originalBitmapFile, finalForegroundFile)
            );
        }
    }

    /**
     * Crop matrix of the edit state with its translation scaled to originalBitmap; it positions
     * foregroundBitmap in masked composites.
     */
    Matrix matrix;

    /**
     * Opens EraseActivity on the saved original and passes the overlay path only when an overlay
     * was saved. The result arrives in onEraseResult.
     */
    private void launchEraseActivity(File originalBitmapFile, File foregroundFile) {
        if (getActivity() == null || originalBitmapFile == null) {
            showProgress(false);
            return;
        }
        Intent i = new Intent(getActivity(), EraseActivity.class);
        i.putExtra("SELECTED_PHOTO", Uri.fromFile(originalBitmapFile));
        if (this.editState.getOverlayBitmap() != null && foregroundFile != null) {
            i.putExtra("foregroundFilePath", foregroundFile.getAbsolutePath());
        }
        i.putExtra("comeToEditForeground", "YES");
        ((BaseActivity)getActivity()).activityLauncher.launch(i,this::onEraseResult);
    }

    /**
     * On success the edited overlay is decoded from the returned path, stored in the edit state
     * and reported to the listener. It is then rescaled with the same factor onCreateView uses, so
     * it matches originalBitmap again.
     */
    private void onEraseResult(ActivityResult result){
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent i = result.getData();
            if (i != null) {
                String editedForegroundFilePath = i.getStringExtra("editedForegroundFilePath");
                editState.setOverlayBitmap(BitmapFactory.decodeFile(editedForegroundFilePath, new BitmapFactory.Options()));
                callback.onForegroundEdited(editState.getOverlayBitmap());
                float originalWidth = editState.getEditBitmap().getWidth();
                float originalHeight = editState.getEditBitmap().getHeight();

                // Limit image resolution
                float maxAlloDimension = AppConfig.canvasWidthMedium;
                float resizedFactor = Math.max(originalWidth, originalHeight) / maxAlloDimension;

                if (resizedFactor > 1) {
                  foregroundBitmap = Bitmap.createScaledBitmap(editState.getOverlayBitmap(),
                          (int) (originalWidth / resizedFactor), (int) (originalHeight / resizedFactor),
                          false);
                } else {
                    foregroundBitmap = editState.getOverlayBitmap();
                }
            }
        }

        // Clears the busy state set by startMisaRo, even when the erase screen was
        // cancelled.
        showProgress(false);
    }
}
