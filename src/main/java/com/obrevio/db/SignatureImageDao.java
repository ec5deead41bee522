package com.obrevio.db;

/**
 * One saved signature: its PNG path, whether it is placed on the page, its file time and the
 * slot (1-3) it is placed in.
 */
public class SignatureImageDao {
    private String imagePath;
    private boolean check;
    private long lastModfiTime;
    private int signature_position;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public long getLastModfiTime() {
        return lastModfiTime;
    }

    public void setLastModfiTime(long lastModfiTime) {
        this.lastModfiTime = lastModfiTime;
    }

    public int getSignature_position() {
        return signature_position;
    }

    public void setSignature_position(int signature_position) {
        this.signature_position = signature_position;
    }
}
