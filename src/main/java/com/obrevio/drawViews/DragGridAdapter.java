package com.obrevio.drawViews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.adpter.ListBackedAdapter;
import com.obrevio.entity.Photo_item;
import com.obrevio.tinyscan.R;
import com.obrevio.tinyscanfree.Activity_ListPhotos_1;
import com.obrevio.tinyscanfree.MyApplication;

import java.util.List;

/**
 * The pages of the reorder screen. A drag moves a page; the corner delete mark takes a page out of
 * the grid and into Activity_ListPhotos_1.idlist, the pages deleted on save.
 */
public class DragGridAdapter extends ListBackedAdapter<Photo_item> {
    private final int cellHeight;

    public DragGridAdapter(Context context, List<Photo_item> list, int width, int height) {
        super(context, list);
        this.cellHeight = (int) (width / 3 * 1.35);
    }

    /** Moves the page at from to to, shifting the pages between. */
    public void update(int from, int to) {
        MyApplication.getApplication(context).setIslistchanged(true);
        list.add(to, list.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageThumbs cell = PageThumbs.of(context, convertView, cellHeight);
        final Photo_item item = list.get(position);
        cell.number.setText(String.valueOf(position + 1));
        cell.show(context, item.getPath(), item.getPath());
        cell.mark.setImageResource(R.drawable.delete);
        cell.mark.setOnClickListener(v -> {
            list.remove(item);
            Activity_ListPhotos_1.idlist.add(item);
            MyApplication.getApplication(context).setIslistchanged(true);
            notifyDataSetChanged();
        });
        return cell.cell;
    }
}
