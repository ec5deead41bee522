package com.obrevio.tools;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the document on an edge map: the largest convex four-sided outline.
 */
public class LibImgFun {
    static {
        OpenCVLoader.initDebug();
    }

    /**
     * Reads the edge-map JPEG (white edges on black) and returns the document's corners as
     * x,y pairs in the order top-left, top-right, bottom-right, bottom-left, or null when no
     * outline of at least a tenth of the picture is found.
     */
    public static int[] ImgFunInt(String path) {
        Mat edges = Imgcodecs.imread(path, Imgcodecs.IMREAD_GRAYSCALE);
        if (edges.empty()) {
            return null;
        }
        Imgproc.threshold(edges, edges, 100, 255, Imgproc.THRESH_BINARY);
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        double best = edges.rows() * edges.cols() / 10.0;
        Point[] corners = null;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f approx = new MatOfPoint2f();
            Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Math.abs(Imgproc.contourArea(approx));
            if (approx.rows() == 4 && area > best && Imgproc.isContourConvex(new MatOfPoint(approx.toArray()))) {
                best = area;
                corners = approx.toArray();
            }
        }
        return corners == null ? null : order(corners);
    }

    /** Top-left has the smallest x+y, bottom-right the largest; top-right the largest x-y, bottom-left the smallest. */
    private static int[] order(Point[] p) {
        Point tl = p[0], tr = p[0], br = p[0], bl = p[0];
        for (Point q : p) {
            if (q.x + q.y < tl.x + tl.y) tl = q;
            if (q.x + q.y > br.x + br.y) br = q;
            if (q.x - q.y > tr.x - tr.y) tr = q;
            if (q.x - q.y < bl.x - bl.y) bl = q;
        }
        return new int[]{(int) tl.x, (int) tl.y, (int) tr.x, (int) tr.y, (int) br.x, (int) br.y, (int) bl.x, (int) bl.y};
    }
}
