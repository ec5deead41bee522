package com.obrevio.data;

import java.io.Serializable;

/**
 * One picture of the device's gallery: its path, its thumbnail path and its EXIF orientation.
 */
public class AlbumFile implements Serializable {
    private String path;
    private String thumbPath;
    private int orientation;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
