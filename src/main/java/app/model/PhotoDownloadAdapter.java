/*
 * Shows remote photos or premium stickers as a grid and, on tap, downloads the full file into a
 * cache folder before handing it to a BackgroundListener. On the UI thread, onItemClick checks the
 * cache folder and the premium flag, then startDownload marks the host busy and hands
 * downloadInBackground to a worker thread. The worker calls downloadFile and posts finishDownload
 * back to the main looper. An AtomicBoolean created per download carries the outcome across
 * threads, and both branches of finishDownload clear the busy state. No request is made when the
 * cache file already exists.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dravidex.collagemaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;
import app.assets.ImageUtils;

public class PhotoDownloadAdapter extends RecyclerView.Adapter {

    /**
     * Set at construction; it selects the cache folder, the item layout and the premium checks.
     */
    SourceType sourceType;
    List items;
    Context context;
    public BackgroundAdapter.BackgroundListener listener;
    String cacheDir;

    public PhotoDownloadAdapter(List items, Context context, BackgroundAdapter.BackgroundListener listener, SourceType type) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.sourceType = type;
        // The cache folder differs by source, so photos and stickers never share files; it is
        // created on the first tap.
        cacheDir = context.getCacheDir() + File.separator + "Photomo" + File.separator + "PhotoCache";

        if (type == SourceType.PREMIUM_STICKER) {
            cacheDir = context.getCacheDir() + File.separator + "PremiumStickers" + File.separator + "Cache";
        }
    }

    /**
     * Runs on the main thread. A failed download only clears busy; a successful one decodes at
     * canvasWidthLarge and reports the cache path, skipping the listener if decoding returns null.
     */
    private void finishDownload(AtomicBoolean downloaded, String tempOutputPath) {
        if (!downloaded.get()) {
            ImageUtils.showToastOnUiThread(context, AppConfig.cachedFontPath, Toast.LENGTH_LONG);
            listener.setBusy(false, false);
        } else {
            Bitmap downloadedBitmap = ImageFileUtils.loadOrientedSampledBitmap(context, tempOutputPath, (int) AppConfig.canvasWidthLarge);
            if(downloadedBitmap != null) {
                listener.onBackgroundSelected(downloadedBitmap, tempOutputPath, AppConfig.overlayColorCode);
            }

            listener.setBusy(false, false);

        }
    }

    /**
     * Runs on the worker thread, so no views are touched here; the Handler bound to the main
     * looper brings the result back.
     */
    private void downloadInBackground(String cacheKey, String photoURL, AtomicBoolean downloaded) {
        Handler handler = new Handler(Looper.getMainLooper());

        String tempOutputPath = null;

        try {
            // The file name is cacheKey plus ".cache", so items sharing a cacheKey share one file
            // and a later tap reuses the first download.
            tempOutputPath =  cacheDir + File.separator + cacheKey + ".cache";
            if (downloadFile(photoURL, tempOutputPath)) {
                downloaded.set(true);
            }
        } catch (Exception e) {
            // An exception leaves downloaded false, so finishDownload still runs and clears the
            // busy state.
            try {
                e.printStackTrace();
                downloaded.set(false);
            } catch (Exception ex) {
                ex.printStackTrace();
                listener.setBusy(false, false);
                downloaded.set(false);
            }
        }
        // Copied into an effectively final local because the lambda below can only capture such
        // variables.
        String finalTempOutputPath = tempOutputPath;
        handler.post(() -> finishDownload(downloaded, finalTempOutputPath));
    }

    private void onItemClick(PhotoItem item, View view) {
        try {

            // Existence is checked again after mkdirs, so a folder that could not be created shows
            // a toast and no download starts.
            File cacheFolder = new File(cacheDir);
            if (!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }

            if (!cacheFolder.exists()) {
                ImageUtils.showToastOnUiThread(context, context.getResources().getString(R.string.custom_photos_folder_toast), Toast.LENGTH_SHORT);
            } else {
                // A premium sticker whose isSelected is true asks the host for premium instead of
                // downloading.
                if (sourceType == SourceType.PREMIUM_STICKER && item.isSelected()) {
                    listener.onPremiumRequired();
                } else {
                    startDownload(item.getPath(), item.cacheKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDownload(String photoURL, String cacheKey) {
        // A fresh flag for each download keeps concurrent taps from sharing results.
        final AtomicBoolean downloaded = new AtomicBoolean(false);

        listener.setBusy(true, false);

        // Each download gets a new single-thread executor that is shut down once its task finishes.
        ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor.execute(() -> downloadInBackground(cacheKey, photoURL, downloaded));
        downloadExecutor.shutdown();
    }

    /**
     * Returns true without any network call when saveFileName already exists; otherwise it fetches
     * downloadURL and writes the whole body to that path. Returns false on a non-success response
     * and throws on an I/O error.
     */
    public boolean downloadFile(String downloadURL, String saveFileName) throws IOException {
        File file = new File(saveFileName);

        if (!file.exists()) {
            OkHttpClient httpClient;

            // HTTPS requests are limited to TLS 1.2 with three AES-128-GCM cipher suites; other
            // URLs use a default client.
            if (URLUtil.isHttpsUrl(downloadURL)) {
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                List specList = Collections.singletonList(cs);

                httpClient = new OkHttpClient.Builder()
                        .connectionSpecs(specList)
                        .build();
            } else {
                httpClient = new OkHttpClient();
            }

            Request request = new Request.Builder()
                    .url(downloadURL)
                    .build();

            Response response = null;

            boolean requestFailed = false;
            try {
                // The call goes through the Firebase Performance OkHttp helper; an exception or
                // non-success status marks the request for one retry.
                response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
                if (!response.isSuccessful()) {
                    response.close();
                    requestFailed = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                requestFailed = true;
            }

            // Single retry with a fresh request; if it throws, the exception leaves downloadFile
            // and downloadInBackground treats the download as failed.
            if (requestFailed) {
                request = new Request.Builder()
                        .url(downloadURL)
                        .build();
                response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
            }

            if (response.isSuccessful()) {
                // The body is read fully into memory and written in one call. On a write error the
                // partial file is deleted before rethrowing, so a later exists() check does not
                // take it for a complete download.
                try (FileOutputStream fila = new FileOutputStream(saveFileName)) {
                    fila.write(response.body().bytes());
                } catch (IOException e) {
                    file.delete();
                    throw e;
                } finally {
                    response.close();
                }
                return true;
            } else {
                response.close();
                return false;
            }
        }

        return true;
    }


    public enum SourceType {ROYALTY_FREE_PHOTO, PREMIUM_STICKER}


    public static class BadgedViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView premiumBadge;

        public BadgedViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            premiumBadge = (ImageView) v.findViewById(R.id.premiumDiamondBadge);
        }
    }


    public void bindItem(BadgedViewHolder holder, int position) {
        PhotoItem item = (PhotoItem) items.get(position);

        holder.itemView.setOnClickListener((View view) -> onItemClick(item, view));

        try {
            if (sourceType == SourceType.PREMIUM_STICKER) {
                // Sticker thumbnails are square, a quarter of thumbWidth minus 12dp. With
                // thumbWidth 1080 and 12dp at 36px, each side is 270 - 36 = 234px.
                int mSize = (int) ((float) (AppConfig.thumbWidth) / 4 - ImageUtils.dpToPx(context, 12));
                holder.image.setLayoutParams(new RelativeLayout.LayoutParams(mSize, mSize));

                // The badge follows isSelected, the same flag that onItemClick uses to require
                // premium.
                if (item.isSelected()) {
                    holder.premiumBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.premiumBadge.setVisibility(View.GONE);
                }
            }

            // The grid shows the item's url, while a tap downloads its path.
            Glide.with(context).load(item.getUrl()).into(holder.image);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public BadgedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        if (sourceType == SourceType.PREMIUM_STICKER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_premium_sticker_item_layout, null);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_photo_item_layout, null);
        }

        return new BadgedViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BadgedViewHolder) holder, position);
    }
}
