/*
 * A painting entry of the catalogue, holding an id, title, artist, date, material and two flags.
 * setHighlighted marks an entry. isPremium combines that mark with AppConfig.isPremium each time
 * it is asked, so the answer follows the user's current status. The downloading flag is only
 * stored and read back.
 */
package model;

import android.content.Context;

import app.assets.AppConfig;

/**
 * A painting of the art-style panel's catalogue. A highlighted painting is premium until the user
 * has premium.
 */
public class PhotoItem {
    private final int id;
    private final String title;
    private final String artist;
    private final String date;
    private final String material;
    private boolean highlighted;
    private boolean downloading;

    /**
     * The Context argument is not kept, and highlighted and downloading start as false.
     */
    public PhotoItem(int id, String title, String artist, String date, String material, Context context) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.date = date;
        this.material = material;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the title, so getName and getTitle always agree.
     */
    public String getName() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDate() {
        return date;
    }

    public String getMaterial() {
        return material;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * A highlighted painting stops counting as premium as soon as AppConfig reports premium.
     */
    public boolean isPremium() {
        return highlighted && !AppConfig.isPremium();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
