/*
 * Shows a grid of painting thumbnails, narrows it by text filters, and on tap makes sure the full
 * painting file is in a local cache folder before reporting the selection to the host. allItems
 * holds the full list and items holds the filtered subset that positions index into. A missing
 * file is fetched by POST on a single-thread executor, saved under the item id, and the result is
 * handed back to the UI thread. The shared downloading flag and each item's own flag keep a second
 * tap from starting a parallel download.
 */
package painting.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.assets.AppConfig;
import app.assets.ImageUtils;
import assets.RequestBodyFactory;
import app.misaro.MisaRoHost;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dravidex.collagemaker.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import model.PhotoItem;

import okio.BufferedSource;

import async.AsyncRunner;

public class PaintingPhotoAdapter extends RecyclerView.Adapter
{
    /**
     * The rows actually shown; bind positions and selectedPosition index into this list, not into
     * allItems.
     */
    public List<PhotoItem> items = Collections.synchronizedList(new ArrayList<>());
    public MisaRoHost listener;
    /**
     * The same list object passed to the constructor, not a copy; every filter rebuilds items from
     * it.
     */
    public List<PhotoItem> allItems;

    public int imageSize;
    public String fileUrl = AppConfig.paintingsUrl + "get_file.php";

    /**
     * Index into items as filtered when the tap happened; refiltering afterwards changes which
     * item getSelectedItem returns, or makes it throw if the list got shorter.
     */
    public int selectedPosition = 0;
    /**
     * Set on any non-premium tap. Cleared only when a download fails, so after a successful
     * selection further taps are ignored until other code resets this public field.
     */
    public boolean downloading = false;
    /**
     * Null until the first download. It is shut down after each download ends and replaced by the
     * next one.
     */
    ExecutorService executor;

    public PaintingPhotoAdapter(List<PhotoItem> items, MisaRoHost listener, Context context)
    {
        this.allItems = items;
        // Copied into the synchronized list so that filtering never modifies allItems.
        if (items.size() > 0) this.items.addAll(items);

        this.listener = listener;

        // Made up front because FileOutputStream in downloadPhoto needs the parent folder to
        // exist.
        File cacheFolder = new File(AppConfig.filesDirPath + File.separator + "cache" + File.separator + "p" + File.separator);
        if (!cacheFolder.exists()) cacheFolder.mkdirs();

        int gridSpace = ImageUtils.dpToPx(context, 2);
        int itemSpace = ImageUtils.dpToPx(context, 4);
        // Integer arithmetic, e.g. thumbWidth 1080, gridSpace 6, rowCount 3, itemSpace 12 gives
        // (1074 / 3) - 12 = 358 - 12 = 346 pixels per square thumbnail.
        imageSize = ((AppConfig.thumbWidth - gridSpace) / AppConfig.rowCount) - itemSpace;
    }

    /**
     * Runs on the executor thread and blocks on the network. Success is signalled only by the file
     * existing at itemFilePathWithName, which onDownloadComplete checks.
     */
    private void downloadPhoto(PhotoItem item, String itemFilePathWithName, File itemFile, int Position)
    {
        OkHttpClient client;
        BufferedSource inputStream = null;
        try
        {
            // A fresh client per download with 25 second connect and read timeouts and no HTTP
            // cache.
            client = new OkHttpClient.Builder().connectTimeout(25000, TimeUnit.MILLISECONDS).readTimeout(25000, TimeUnit.MILLISECONDS).cache(null).build();

            Request request = new Request.Builder().url(fileUrl).post(RequestBodyFactory.create(item.getId())).build();

            try
            {
                // Synchronous call, routed through the Firebase performance wrapper so the request
                // is measured.
                Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                // On a failed status or a missing body the response is closed and inputStream
                // stays null, so nothing is written and the file stays absent.
                if (response.isSuccessful() && response.body() != null)
                {
                    inputStream = response.body().source();
                }
                else
                {
                    response.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(inputStream != null)
            {
                //save file
                File file = new File(itemFilePathWithName);
                // Writes straight to the final cache path, so a partial file must be removed on
                // failure or a later tap would treat it as cached.
                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));

                InputStream bodyStream = inputStream.inputStream();

                int readSize;
                byte[] buffer = new byte[2048];
                try
                {
                    while ((readSize = bodyStream.read(buffer)) != -1)
                    {
                        outputStream.write(buffer, 0, readSize);
                    }
                }
                catch (IOException e)
                {
                    outputStream.close();
                    inputStream.close();
                    file.delete();
                    // Rethrown so the outer catch clears downloading and reports the error to
                    // Crashlytics.
                    throw e;
                }
                bodyStream.close();
                outputStream.close();
                inputStream.close();
            }
        }
        catch (IOException e)
        {
            downloading = false;
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("PaintingPhotoAdapter", "DownloadPhotoProblem");
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Always posted, whether the download succeeded or failed, so the loading state is cleared
        // either way; a failed item can then be fetched again.
        item.setDownloading(false);
        // Posted to the UI thread because onDownloadComplete updates the host's loading state and
        // selection.
        AsyncRunner.runOnUiThread(() -> onDownloadComplete(itemFile, Position));
    }

    private void onDownloadComplete(File itemFile, int position)
    {
        // Once the executor is shut down, onPhotoClicked can start the next download on a new
        // executor.
        executor.shutdown();
        listener.showLoading(false);
        // The file on disk decides the outcome: if present the selection is stored and reported,
        // otherwise downloading is cleared so the item can be tapped again.
        if(itemFile.exists())
        {
            selectedPosition = position;
            // selectedPosition is set first so getSelectedItem and getSelectedFilePath already
            // point at this item when the host reacts.
            listener.onPaintingSelected(-1);
        }
        else
        {
            downloading = false;
        }
    }

    private void onPhotoClicked(PhotoItem item, int position, View view)
    {
        try
        {
            // Checked before the downloading guard, so premium taps reach the host even while a
            // download runs.
            if(item.isPremium())
            {
                listener.onPremiumPaintingClicked();
                return;
            }

            if(downloading) return;
            downloading = true;

            // Must match the folder made in the constructor and the path rebuilt by
            // getSelectedFilePath.
            String fileName = AppConfig.filesDirPath + File.separator + "cache" + File.separator +  "p" +
                    File.separator + item.getId() + ".cache";

            File itemFile = new File(fileName);

            // A cached file is reused without any network call.
            if(itemFile.exists())
            {
                selectedPosition = position;
                listener.onPaintingSelected(-1);
            }
            else
            {
                // The per-item flag is set here and cleared when the download ends.
                if(!item.isDownloading())
                {
                    item.setDownloading(true);
                    listener.showLoading(true);
                    AsyncRunner.Task task = () -> downloadPhoto(item, fileName, itemFile, position);
                    // A task is submitted only when there is no executor or the last one was shut
                    // down. While a download's executor is still live, no new task is queued.
                    if(executor == null)
                    {
                        executor = Executors.newSingleThreadExecutor();
                        AsyncRunner.execute(task, executor);
                    }
                    else if(executor.isShutdown())
                    {
                        executor = Executors.newSingleThreadExecutor();
                        AsyncRunner.execute(task, executor);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from the click path is printed and otherwise swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds items in place and sends no change notification, so the RecyclerView shows the new
     * rows only after the caller notifies it.
     */
    public void filterByNameAndArtist(String query) {
        items.clear();

        // Tested before trimming, so a whitespace-only query trims to an empty string, and
        // contains of an empty string matches every item.
        if (query.isEmpty()) {
            // Eğer arama sorgusu boşsa, tüm öğeleri gösterin
            items.addAll(allItems);
        } else {
            String lowerCaseQuery = query.trim().toLowerCase();
            for (PhotoItem item : allItems) {
                // A match on either field includes the item. getName and getArtist must not return
                // null here.
                if (item.getName().toLowerCase().contains(lowerCaseQuery) ||
                        item.getArtist().toLowerCase().contains(lowerCaseQuery)) {
                    items.add(item);
                }
            }
        }
    }

    /**
     * Same scheme as filterByNameAndArtist, matching the artist only.
     */
    public void filterByArtist(String query) {
        items.clear();

        if (query.isEmpty()) {
            // Eğer arama sorgusu boşsa, tüm öğeleri gösterin
            items.addAll(allItems);
        } else {
            String lowerCaseQuery = query.trim().toLowerCase();
            for (PhotoItem item : allItems) {
                if (item.getArtist().toLowerCase().contains(lowerCaseQuery)) {
                    items.add(item);
                }
            }
        }
    }

    /**
     * Same scheme, matching the material text only.
     */
    public void filterByMaterial(String query) {
        items.clear();

        if (query.isEmpty()) {
            // Eğer arama sorgusu boşsa, tüm öğeleri gösterin
            items.addAll(allItems);
        } else {
            String lowerCaseQuery = query.trim().toLowerCase();
            for (PhotoItem item : allItems) {
                if (item.getMaterial().toLowerCase().contains(lowerCaseQuery)) {
                    items.add(item);
                }
            }
        }
    }

    static class PaintingViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public ProgressBar loadingBar;
        public ImageView premiumBadge;

        public PaintingViewHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            loadingBar = itemView.findViewById(R.id.imageLoading);
            premiumBadge = itemView.findViewById(R.id.premiumDiamondBadge);
        }
    }

    public void bindItem(PaintingViewHolder holder, int position)
    {
        // Reads the holder's current adapter position instead of the position parameter. The click
        // lambda captures that value, so it goes stale if items changes without a rebind.
        int itemPosition = holder.getAdapterPosition();
        PhotoItem item = items.get(itemPosition);

        if(item.isPremium())
        {
            holder.premiumBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.premiumBadge.setVisibility(View.GONE);
        }

        // Forces a square of the size computed in the constructor.
        holder.imageView.getLayoutParams().height = imageSize;
        holder.imageView.getLayoutParams().width = imageSize;

        // The thumbnail comes from a fixed image path built from the item id, while the full file
        // is only fetched through fileUrl on tap.
        Glide.with(holder.imageView.getContext())
                .load(AppConfig.paintingsUrl + "images/t_4M0s2_R+d/" + item.getId() + ".webp")
                .into(holder.imageView);

        holder.itemView.setOnClickListener((view) -> onPhotoClicked(item, itemPosition, view));
    }

    @Override
    public PaintingPhotoAdapter.PaintingViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with a null parent, so the layout root's own parameters are dropped; bindItem
        // sizes the image view directly.
        View root = layoutInflater.inflate(R.layout.grid_painting_item_layout, null);

        PaintingViewHolder itemViewHolder = new PaintingViewHolder(root);

        return itemViewHolder;
    }

    public PhotoItem getSelectedItem()
    {
        // Throws if items has shrunk to selectedPosition or fewer entries since the selection.
        return items.get(selectedPosition);
    }

    public String getSelectedFilePath()
    {
        return AppConfig.filesDirPath + File.separator + "cache" + File.separator +  "p" + File.separator +
                getSelectedItem().getId() + ".cache";
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from onCreateViewHolder, which only creates PaintingViewHolder.
        PaintingPhotoAdapter.PaintingViewHolder convertViewHolder = (PaintingPhotoAdapter.PaintingViewHolder) viewHolder;
        bindItem(convertViewHolder, position);
    }
}
