/*
 * Builds and reuses the page cells of the page grid adapters. of() returns a cell with its height
 * set, and show() fills its image from the memory cache or starts a background decode. Each cell
 * keeps its PageThumbs in the FrameLayout's tag, which is how a recycled view is recognised.
 */
package com.obrevio.drawViews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tools.BitmapWorkerTask;

/**
 * A page cell of the page grids: the thumbnail, its number and a mark in the top-right corner.
 * Thumbnails come from the application's memory cache under the grid's key, or are decoded into it.
 */
final class PageThumbs {
    final FrameLayout cell;
    final ImageView image;
    final TextView number;
    final ImageView mark;

    PageThumbs(Context context, int height) {
        cell = new FrameLayout(context);
        cell.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                android.widget.AbsListView.LayoutParams.MATCH_PARENT, height));
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
        number = new TextView(context);
        number.setTextColor(Color.WHITE);
        number.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        number.setPadding(8, 2, 8, 2);
        cell.addView(number, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The corner mark is a 32dp square turned into pixels, while the number's padding is in
        // raw pixels.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        mark = new ImageView(context);
        cell.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        cell.setTag(this);
    }

    static PageThumbs of(Context context, Object convertView, int height) {
        PageThumbs thumbs = convertView instanceof FrameLayout && ((FrameLayout) convertView).getTag() instanceof PageThumbs
                ? (PageThumbs) ((FrameLayout) convertView).getTag() : new PageThumbs(context, height);
        // The height is set again on reuse because a recycled cell may have been built with
        // another height.
        thumbs.cell.getLayoutParams().height = height;
        return thumbs;
    }

    void show(Context context, String path, String key) {
        MyApplication mapp = MyApplication.getApplication(context);
        // The key is used for the cache and the path for the file to decode. A cache hit needs no
        // task.
        if (mapp.getBitmapFromMemCache(key) != null) {
            image.setImageDrawable(mapp.getBitmapFromMemCache(key));
        } else if (BitmapWorkerTask.cancelPotentialWork(path, image)) {
            BitmapWorkerTask task = new BitmapWorkerTask(context, image, key);
            image.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(context.getResources(), null, task));
            task.execute(path);
        }
    }
}
