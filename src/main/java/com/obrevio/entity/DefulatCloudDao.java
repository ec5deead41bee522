package com.obrevio.entity;

/**
 * One share target of the export sheet: its index (0-9) and whether it is listed.
 */
public class DefulatCloudDao {
    private final int index;
    private final boolean is_check;

    public DefulatCloudDao(int index, boolean is_check) {
        this.index = index;
        this.is_check = is_check;
    }

    public int getIndex() {
        return index;
    }

    public boolean isIs_check() {
        return is_check;
    }
}
