/*
 * Lets the user pick several images through the system content picker and shows them as a grid of
 * square thumbnails under a count. onCreate builds the adapter over selectedPhotos and then opens
 * the picker. The pick comes back through the shared result launcher to onPhotosChosen, which
 * refills the list. showSelection then refreshes both the count and the grid.
 */
package com.dravidex.collagemaker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.bumptech.glide.Glide;
import com.dravidex.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

import app.assets.ImageUtils;

/**
 * Chooses several photos for batch editing (started from the home screen's batch entry). The
 * batch editor that would take them is not part of this code, so the chosen photos are shown here.
 */
public class BatchPhotoChooserActivity extends BaseActivity {
    /**
     * The adapter is built over this very list object, so it is changed in place and never
     * reassigned; each change needs showSelection to refresh the grid.
     */
    private final List<Uri> selectedPhotos = new ArrayList<>();
    private ArrayAdapter<Uri> photosAdapter;
    private TextView selectedCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowSettings();
        setContentView(R.layout.activity_batch_photo_chooser);

        selectedCountView = findViewById(R.id.selectedCount);
        // One size in pixels for 100dp serves as both the cell's width and height and Glide's
        // decode size.
        int thumbSize = ImageUtils.dpToPx(this, 100);
        // Resource id 0 is never inflated, because getView below builds every cell itself.
        photosAdapter = new ArrayAdapter<Uri>(this, 0, selectedPhotos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused only when it is an ImageView; otherwise a new one is
                // made.
                ImageView thumb = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                thumb.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decoded off the main thread at the cell's size, not the photo's.
                Glide.with(thumb).load(getItem(position)).override(thumbSize).into(thumb);
                return thumb;
            }
        };
        ((GridView) findViewById(R.id.selectedPhotos)).setAdapter(photosAdapter);
        findViewById(R.id.btnSelectPhotos).setOnClickListener(v -> choosePhotos());
        // Shows the count for the list as it stands, which is empty at this point.
        showSelection();
        // The picker opens by itself only on first creation, so recreating the screen with saved
        // state does not open it again.
        if (savedInstanceState == null) {
            choosePhotos();
        }
    }

    private void choosePhotos() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // This allows several photos to be picked, though the picker may still return just one.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // The callback waits in the launcher's single pending slot until the result arrives.
        activityLauncher.launch(intent, this::onPhotosChosen);
    }

    private void onPhotosChosen(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled pick or missing data leaves the current selection as it was.
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        // A new pick replaces the old selection rather than adding to it.
        selectedPhotos.clear();
        ClipData clipData = data.getClipData();
        // Several photos arrive as ClipData items, while a single pick may come only as getData.
        // For example, three photos give a ClipData with three items and a list of three.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                selectedPhotos.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            selectedPhotos.add(data.getData());
        }
        showSelection();
    }

    private void showSelection() {
        // The current number of photos is formatted into the count string.
        selectedCountView.setText(getString(R.string.batch_selected_count, selectedPhotos.size()));
        photosAdapter.notifyDataSetChanged();
    }
}
