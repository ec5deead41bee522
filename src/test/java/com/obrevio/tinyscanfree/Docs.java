package com.obrevio.tinyscanfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Documents made on disk the way the app keeps them. */
final class Docs {
    private Docs() {
    }

    static File root(Context context) {
        return new File(context.getExternalFilesDir(""), "MyTinyScan/Documents");
    }

    /** A page picture: a light page with a dark mark whose shade tells the page apart. */
    static void jpeg(File file, int shade, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 230));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(shade, shade, shade));
        canvas.drawRect(w / 4f, h / 4f, w * 3 / 4f, h / 2f, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A document of pages ...1000.jpg, ...1001.jpg, ... each with its .original_ copy. */
    static File make(Context context, String name, int pages) throws IOException {
        File doc = new File(root(context), name);
        doc.mkdirs();
        new File(context.getExternalFilesDir(""), "MyTinyScan/Folders").mkdirs();
        for (int i = 0; i < pages; i++) {
            String page = String.format("20260101010101%d%03d.jpg", 1, i);
            jpeg(new File(doc, page), 20 + 40 * i, 120, 160);
            jpeg(new File(doc, ".original_" + page), 20 + 40 * i, 120, 160);
        }
        return doc;
    }

    /** FileProvider keeps the roots of the first test's folders; each test has its own. */
    static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Opens a document the way the home screen does. */
    static void open(Context context, File doc) {
        context.getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE).edit()
                .putString("folder_path", doc.getPath()).putString("folder_name", doc.getName())
                .putString("folder_root_path", doc.getParent() + "/").commit();
    }
}
