/*
 * Shows remote PhotoItem thumbnails by URL. A tap downloads the full photo into the app cache on a
 * background thread and then gives the local path to the BackgroundListener. onPhotoClick makes
 * sure the cache folder exists, then startDownload turns loading on and runs cachePhoto on a new
 * single-thread executor. cachePhoto calls downloadFile and posts onPhotoLoaded to the main looper
 * with a shared AtomicBoolean. onPhotoLoaded either reports the path or shows a toast, and either
 * way turns loading off.
 */
package collage.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dravidex.collagemaker.R;

import app.model.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;

import app.assets.AppConfig;
import app.assets.ImageUtils;

public class PhotoDownloadAdapter extends RecyclerView.Adapter {

    List items;
    Context context;
    public BackgroundAdapter.BackgroundListener listener;

    public PhotoDownloadAdapter(List items, Context context, BackgroundAdapter.BackgroundListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public static class DownloadPhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public DownloadPhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public DownloadPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_photo_item_layout, null);
        DownloadPhotoViewHolder viewHolder = new DownloadPhotoViewHolder(v);
        return viewHolder;
    }

    /**
     * Runs on the main thread. It reads the flag that the worker set before posting this callback.
     */
    private void onPhotoLoaded(AtomicBoolean success, String path) {
        if (!success.get()) {
            // On failure a long toast is shown and loading is cleared without selecting anything.
            ImageUtils.showToastOnUiThread(context, AppConfig.cachedFontPath, Toast.LENGTH_LONG);
            listener.setLoading(false, false);
            return;
        }
        listener.onImageSelected(null, path);
        listener.setLoading(false, false);
    }

    private void cachePhoto(String name, String link, AtomicBoolean success) {
        // The handler is bound to the main looper, so the result is delivered on the UI thread
        // even though this method runs on the executor thread.
        Handler handler = new Handler(Looper.getMainLooper());
        String path = null;
        try {

            path = String.valueOf(this.context.getCacheDir());
            // For example, cacheKey "abc" becomes <cacheDir>/…/PhotoCache/abc.cache, inside the
            // folder that onPhotoClick creates.
            path = path + File.separator + "Photomo" + File.separator + "PhotoCache" + File.separator + name + ".cache";

            boolean status = downloadFile(link, path);

            // success stays false when downloadFile returns false, for example after a non-2xx
            // response on the retry.
            if (status)
                success.set(true);

        } catch (Exception e) {
            try {
                e.printStackTrace();
                // Any exception is logged and counted as a failure. The result is still posted
                // below, so loading is always turned off.
                success.set(false);
            } catch (Exception ex) {
                ex.printStackTrace();
                this.listener.setLoading(false, false);
                success.set(false);
            }
        }

        // The path is copied into a final variable because the lambda needs an effectively final
        // value. It is null only if an exception happened before it was built.
        final String finalPath = path;

        // Report the result back on the main thread
        handler.post(() -> onPhotoLoaded(success, finalPath));

    }

    private void onPhotoClick(PhotoItem item, View view) {
        try {
            // mkdirs creates any missing parent folders. The second exists check catches the case
            // where the folder could not be created, and the user is told instead of a download
            // being started.
            File dir = new File(this.context.getCacheDir() + File.separator + "Photomo" + File.separator + "PhotoCache");
            if (!dir.exists())
                dir.mkdirs();
            if (!dir.exists()) {
                ImageUtils.showToastOnUiThread(this.context,
                        this.context.getResources().getString(R.string.custom_photos_folder_toast), Toast.LENGTH_SHORT);
            } else
                startDownload(item.getPath(), item.cacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tap creates a new single-thread executor, which is shut down once its task is queued.
     */
    private void startDownload(String link, String name) {
        // The flag is shared with the worker and read later on the main thread. Handing it over
        // through the handler post makes the worker's write visible there.
        final AtomicBoolean success = new AtomicBoolean(false);
        // Loading is turned on before the work is queued, and onPhotoLoaded turns it off on every
        // path.
        listener.setLoading(true, false);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> cachePhoto(name, link, success));
        // shutdown stops new tasks but does not cancel the queued one, so the download still runs
        // and the thread ends afterward.
        executorService.shutdown();
    }

    public boolean downloadFile(String url, String path) throws IOException {
        File file = new File(path);
        // An existing cache file is reused with no request and counts as success.
        if (!file.exists()) {
            boolean status = false;
            FileOutputStream outputStream;
            OkHttpClient httpClient;
            Request request;
            // HTTPS links use a client limited to TLS 1.2 and three AES-128-GCM cipher suites. Any
            // other scheme uses a default client.
            if (URLUtil.isHttpsUrl(url)) {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                httpClient = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();
            } else
                httpClient = new OkHttpClient();
            request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = null;
            try {
                // Firebase Performance Monitoring wraps the call so that the request is traced. In
                // this block, status means the request should be retried.
                response = FirebasePerfOkHttpClient.execute((httpClient.newCall(request)));
                // A non-2xx response marks the attempt for a retry, and so does an exception in
                // the catch below.
                status = !response.isSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                status = true;
            }
            // Retry once with a fresh request if the first attempt failed
            if (status) {
                // The first response is closed before retrying so that its connection is released.
                if (response != null)
                    response.close();
                // A single retry is made with a new request. If it throws, the exception goes up
                // to cachePhoto, which records a failure.
                response = FirebasePerfOkHttpClient.execute((httpClient.newCall(new Request.Builder()
                        .url(url)
                        .build())));
            }
            try {
                if (response.isSuccessful()) {
                    outputStream = new FileOutputStream(path);
                    try {
                        // The whole body is read into memory and then written in one call.
                        outputStream.write(response.body().bytes());
                        outputStream.close();
                    } catch (IOException e) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {
                        }
                        // A partly written file is deleted so that the exists check at the top
                        // does not treat it as a finished download next time.
                        file.delete();
                        throw e;
                    }
                    return true;
                }
                // A non-2xx response writes no file and reports failure, and the finally block
                // still closes the response.
                return false;
            } finally {
                response.close();
            }
        }
        return true;
    }

    public void bindPhoto(DownloadPhotoViewHolder holder, int position) {
        PhotoItem item = (PhotoItem) items.get(position);
        // The click handler captures this row's item, so a recycled holder downloads the photo it
        // is now showing.
        holder.itemView.setOnClickListener((View v) -> onPhotoClick(item, v));
        try {
            // The grid shows the item's URL as a thumbnail, while the tap downloads from getPath.
            Glide.with(this.context)
                    .load(item.getUrl())
                    .into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((DownloadPhotoViewHolder) holder, position);
    }
}
