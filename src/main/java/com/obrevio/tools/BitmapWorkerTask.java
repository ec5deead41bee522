package com.obrevio.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obrevio.tinyscanfree.MyApplication;

import java.lang.ref.WeakReference;

/**
 * Decodes a page thumbnail off the main thread, turned by degree, puts it into the application's
 * memory cache under its key and shows it in the ImageView if the view still waits for it.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
    private final Context context;
    private final WeakReference<ImageView> imageViewReference;
    private final String imageKey;
    private String path;
    /** Set while a batch is processed. */
    public boolean flag = false;
    public int degree = 0;

    public BitmapWorkerTask(Context context, ImageView imageView, String imageKey) {
        this.context = context;
        this.imageViewReference = new WeakReference<>(imageView);
        this.imageKey = imageKey;
    }

    @Override
    protected BitmapDrawable doInBackground(String... params) {
        path = params[0];
        Bitmap bitmap = Util.getisuri(path) ? BitmapTools.getPhoto2url(context, Uri.parse(path), 300, 400)
                : BitmapTools.getPhoto2(path, 300, 400);
        if (bitmap == null || isCancelled()) {
            return null;
        }
        if (degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        MyApplication.getApplication(context).addBitmapToMemoryCache(imageKey, drawable);
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = imageViewReference.get();
        if (drawable != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
            imageView.setImageDrawable(drawable);
        }
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).getBitmapWorkerTask() : null;
    }

    /**
     * Cancels the view's running decode if it is for another path. Returns false when the same
     * path is already being decoded for this view.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (path != null && path.equals(task.path)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    /** The placeholder shown while a task decodes; it ties the view to its task. */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }
}
