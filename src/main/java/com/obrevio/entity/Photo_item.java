package com.obrevio.entity;

import java.io.Serializable;

/**
 * One page of a document: its file path, date and size labels, and whether it is selected.
 */
public class Photo_item implements Serializable {
    private String path;
    private boolean show;
    private String lastModifiedDate;
    private String length;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * No ad items are made in this version, so every page is a real page.
     */
    public boolean getIsNativeAds() {
        return false;
    }
}
