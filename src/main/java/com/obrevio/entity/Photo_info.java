package com.obrevio.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One document (or folder) of the document index: its folder name, the name shown to the user,
 * a date subtitle, the time it was last changed, its page count and first pages.
 */
public class Photo_info implements Serializable {
    private String name;
    private String showname;
    private String subtitle;
    private long realtime;
    private int image_num;
    private ArrayList<String> firstPages;
    private boolean isFolder;
    private boolean check;
    private String rotepath;

    public Photo_info() {
    }

    public Photo_info(String name, String showname, String subtitle, long realtime, int image_num,
                      ArrayList<String> firstPages, boolean isFolder, boolean check) {
        this.name = name;
        this.showname = showname;
        this.subtitle = subtitle;
        this.realtime = realtime;
        this.image_num = image_num;
        this.firstPages = firstPages;
        this.isFolder = isFolder;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getRotepath() {
        return rotepath;
    }

    public void setRotepath(String rotepath) {
        this.rotepath = rotepath;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public long getRealtime() {
        return realtime;
    }

    public boolean isCheck() {
        return check;
    }

    public int getImage_num() {
        return image_num;
    }
}
