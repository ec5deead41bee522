package jp.co.cyberagent.android.gpuimage.extension;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * The page filters of the editor, done with OpenCV. Each returns a new bitmap of the input's size
 * and leaves the input as it was; they keep no shared state, so two threads may filter at once.
 */
public class GPUImageWrapper {
    static {
        OpenCVLoader.initDebug();
    }

    /** The neighbourhood a document filter looks at: two steps larger down to two steps smaller. */
    public enum eBlurSize {
        BLURSIZE_2(2), BLURSIZE_1(1), BLURSIZE_BASE(0), BLURSIZE_1M(-1), BLURSIZE_2M(-2);

        private final int step;

        eBlurSize(int step) {
            this.step = step;
        }

        /** An odd window size in pixels, scaled to the picture. */
        int window(Mat mat) {
            int base = Math.max(9, Math.min(mat.cols(), mat.rows()) / 40);
            int size = Math.max(3, (int) Math.round(base * Math.pow(1.5, step)));
            return size | 1;
        }
    }

    private static Mat rgba(Bitmap bitmap) {
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        return mat;
    }

    private static Mat gray(Bitmap bitmap) {
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba(bitmap), gray, Imgproc.COLOR_RGBA2GRAY);
        return gray;
    }

    private static Bitmap toBitmap(Mat mat) {
        Bitmap result = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, result);
        return result;
    }

    /** Divides each channel by its own blurred background, so paper turns white and ink keeps its colour. */
    private static Mat whiten(Mat channels, int window) {
        Mat background = new Mat();
        Imgproc.morphologyEx(channels, background, Imgproc.MORPH_CLOSE,
                Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(window, window)));
        Imgproc.GaussianBlur(background, background, new Size(window, window), 0);
        Mat out = new Mat();
        Core.divide(channels, background, out, 255.0);
        return out;
    }

    /** Black-and-white document: paper white, ink black, each pixel judged against its neighbourhood. */
    public static Bitmap processFastAdaptiveThreshold(Context context, eBlurSize size, Bitmap bitmap) {
        Mat gray = gray(bitmap);
        Mat bw = new Mat();
        Imgproc.adaptiveThreshold(gray, bw, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY,
                size.window(gray), 10);
        return toBitmap(bw);
    }

    /** Colour document: the background is lifted towards white and the colours are kept. */
    public static Bitmap processFastDocument(Context context, eBlurSize size, Bitmap bitmap) {
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba(bitmap), rgb, Imgproc.COLOR_RGBA2RGB);
        return toBitmap(whiten(rgb, size.window(rgb)));
    }

    public static Bitmap processGrayscale(Context context, Bitmap bitmap) {
        return toBitmap(gray(bitmap));
    }

    /** Grey document with its background lifted towards white. */
    public static Bitmap processLightGrayscale(Context context, Bitmap bitmap) {
        Mat gray = gray(bitmap);
        return toBitmap(whiten(gray, eBlurSize.BLURSIZE_BASE.window(gray)));
    }

    /** Morphological closing of each colour with a disc of the given radius: dark details smaller than it vanish. */
    public static Bitmap processRGBClosing(Context context, int radius, Bitmap bitmap) {
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba(bitmap), rgb, Imgproc.COLOR_RGBA2RGB);
        Mat closed = new Mat();
        Imgproc.morphologyEx(rgb, closed, Imgproc.MORPH_CLOSE,
                Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(2 * radius + 1, 2 * radius + 1)));
        return toBitmap(closed);
    }

    /** Sharpens by the given strength: the centre weighs 1 + 4s, its four neighbours -s. */
    public static Bitmap processSharpen(Context context, float sharpness, Bitmap bitmap) {
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba(bitmap), rgb, Imgproc.COLOR_RGBA2RGB);
        Mat kernel = new Mat(3, 3, CvType.CV_32F);
        kernel.put(0, 0, 0, -sharpness, 0, -sharpness, 1 + 4 * sharpness, -sharpness, 0, -sharpness, 0);
        Mat out = new Mat();
        Imgproc.filter2D(rgb, out, -1, kernel);
        return toBitmap(out);
    }

    /** White edges on black. */
    public static Bitmap processCannyEdgeDetection(Context context, Bitmap bitmap) {
        Mat gray = gray(bitmap);
        Imgproc.GaussianBlur(gray, gray, new Size(3, 3), 0);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, 50, 150);
        return toBitmap(edges);
    }

    /** A spinner dialog with the message; the caller shows it. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }
}
