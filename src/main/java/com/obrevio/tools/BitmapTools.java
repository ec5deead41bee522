package com.obrevio.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding and scaling. Every method returns a new bitmap and leaves its source as it was.
 */
public class BitmapTools {

    /** Decodes a picture file at full size in ARGB_8888, so a PNG keeps its transparency. */
    public static Bitmap getSDCardImg(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The power-of-two sample size that keeps the picture at least w x h. */
    private static int sampleSize(BitmapFactory.Options options, int w, int h) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes a picture file subsampled to about w x h; null when there is no such file. */
    public static Bitmap getPhoto2(String path, int w, int h) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a content URI subsampled to about w x h; null when it can't be read. */
    public static Bitmap getPhoto2url(Context context, Uri uri, int w, int h) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, w, h);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A 250-px-wide copy, the size the edge detection works on. */
    public static Bitmap resizeImage(Bitmap bitmap) {
        int height = Math.max(1, Math.round(bitmap.getHeight() * 250f / bitmap.getWidth()));
        return resizeImage2(bitmap, 250, height);
    }

    /**
     * A new copy of the bitmap in its own shape, as large as fits within w x h; the source stays
     * usable.
     */
    public static Bitmap resizeImage2(Bitmap bitmap, int w, int h) {
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return scaled == bitmap ? bitmap.copy(bitmap.getConfig(), true) : scaled;
    }

    /** Decodes a drawable resource subsampled to about w x h. */
    public static Bitmap decodeBitmapFromResource(Resources res, int resId, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
