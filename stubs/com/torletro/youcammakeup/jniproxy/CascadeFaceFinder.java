// Stand-in for the native photo engine's face detection and alignment (the engine is not rebuilt): OpenCV's
// frontal face cascade, served by org.bytedeco:opencv with its native files, finds the faces; each face's
// landmark points are placed from its box at a front-facing face's proportions.
package com.torletro.youcammakeup.jniproxy;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC1;
import static org.bytedeco.opencv.global.opencv_core.CV_8UC4;
import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_RGBA2GRAY;
import static org.bytedeco.opencv.global.opencv_imgproc.cvtColor;
import static org.bytedeco.opencv.global.opencv_imgproc.equalizeHist;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class CascadeFaceFinder {
    private static final String CASCADE = "share/opencv4/haarcascades/haarcascade_frontalface_alt.xml";
    /** The faces of the image each engine analyzed last. */
    private static final Map<CUIVenusPhoto, List<UIFaceRect>> FACES = Collections.synchronizedMap(new WeakHashMap<>());
    private static CascadeClassifier cascade;

    private CascadeFaceFinder() {
    }

    /** The engine analyzes the image: its faces are found and kept for getFaceInfos. 0 (the image id), or -1 without pixels. */
    static int analyze(CUIVenusPhoto engine, CImageBuffer image) {
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            FACES.remove(engine);
            return -1;
        }
        FACES.put(engine, find(image));
        return 0;
    }

    /** The faces of the engine's last image into the vector; their count. */
    static int faceInfos(CUIVenusPhoto engine, UIFaceRectVector out) {
        List<UIFaceRect> faces = FACES.get(engine);
        if (faces == null) {
            return 0;
        }
        for (UIFaceRect face : faces) {
            out.add(new UIFaceRect(face));
        }
        return faces.size();
    }

    /** The boxes of the frontal faces in the image, the largest first. */
    static synchronized List<UIFaceRect> find(CImageBuffer image) {
        int width = (int) image.getWidth();
        int height = (int) image.getHeight();
        boolean gray = image.getBytesPerPixel() == 1;
        Mat pixels = new Mat(height, width, gray ? CV_8UC1 : CV_8UC4);
        Mat grayPixels = new Mat();
        RectVector found = new RectVector();
        try {
            pixels.data().put(image.getBytes());
            if (gray) {
                pixels.copyTo(grayPixels);
            } else {
                cvtColor(pixels, grayPixels, COLOR_RGBA2GRAY);
            }
            equalizeHist(grayPixels, grayPixels);
            int minSide = Math.max(24, Math.min(width, height) / 10);
            cascade().detectMultiScale(grayPixels, found, 1.1, 3, 0, new Size(minSide, minSide), new Size());
            List<UIFaceRect> faces = new ArrayList<>();
            for (long i = 0; i < found.size(); i++) {
                Rect box = found.get(i);
                UIFaceRect face = new UIFaceRect();
                face.setLeft(box.x());
                face.setTop(box.y());
                face.setRight(box.x() + box.width());
                face.setBottom(box.y() + box.height());
                faces.add(face);
            }
            faces.sort((a, b) -> Integer.compare(area(b), area(a)));
            return faces;
        } finally {
            pixels.close();
            grayPixels.close();
            found.close();
        }
    }

    private static int area(UIFaceRect face) {
        return (face.getRight() - face.getLeft()) * (face.getBottom() - face.getTop());
    }

    private static CascadeClassifier cascade() {
        if (cascade == null) {
            try {
                File file = Loader.cacheResource("/org/bytedeco/opencv/" + Loader.getPlatform() + "/" + CASCADE);
                cascade = new CascadeClassifier(file.getAbsolutePath());
            } catch (IOException e) {
                throw new IllegalStateException("The face cascade can't be read", e);
            }
        }
        return cascade;
    }

    /**
     * Places the face's landmark points in its box (fractions of the box's width and height; "left" is the image's
     * left): brows at 0.28, eyes at 0.40, the nose tip at 0.62, the mouth at 0.79 and the chin at the box's bottom.
     * False for an empty box.
     */
    static boolean align(UIFaceRect box, UIFaceAlignmentData data) {
        float w = box.getRight() - box.getLeft();
        float h = box.getBottom() - box.getTop();
        if (w <= 0 || h <= 0) {
            return false;
        }
        Placer p = new Placer(box.getLeft(), box.getTop(), w, h);
        UIFaceChin chin = data.getChin();
        p.at(chin.getChin(), .5f, 1f);
        UIFaceForehead forehead = data.getForehead();
        p.pair(forehead.getLeft(), forehead.getRight(), .25f, .08f);
        p.at(forehead.getMiddle(), .5f, 0f);
        p.at(forehead.getCenter(), .5f, .05f);
        UIFaceBrow leftBrow = data.getLeftBrow();
        UIFaceBrow rightBrow = data.getRightBrow();
        p.pair(leftBrow.getLeft(), rightBrow.getRight(), .2f, .28f);
        p.pair(leftBrow.getTail(), rightBrow.getTail(), .2f, .28f);
        p.pair(leftBrow.getRight(), rightBrow.getLeft(), .45f, .28f);
        p.pair(leftBrow.getHead(), rightBrow.getHead(), .45f, .28f);
        p.pair(leftBrow.getTop(), rightBrow.getTop(), .33f, .25f);
        p.pair(leftBrow.getBottom(), rightBrow.getBottom(), .33f, .3f);
        p.pair(leftBrow.getCenter(), rightBrow.getCenter(), .33f, .28f);
        p.pair(data.getLeftEar().getTop(), data.getRightEar().getTop(), 0f, .38f);
        p.pair(data.getLeftEar().getBottom(), data.getRightEar().getBottom(), .02f, .6f);
        UIFaceEye leftEye = data.getLeftEye();
        UIFaceEye rightEye = data.getRightEye();
        p.pair(leftEye.getLeft(), rightEye.getRight(), .24f, .4f);
        p.pair(leftEye.getRight(), rightEye.getLeft(), .42f, .4f);
        p.pair(leftEye.getTop(), rightEye.getTop(), .33f, .37f);
        p.pair(leftEye.getBottom(), rightEye.getBottom(), .33f, .43f);
        p.pair(leftEye.getCenter(), rightEye.getCenter(), .33f, .4f);
        UIFaceShape leftShape = data.getLeftShape();
        UIFaceShape rightShape = data.getRightShape();
        p.pair(leftShape.getTop(), rightShape.getTop(), .02f, .4f);
        p.pair(leftShape.getPoint1(), rightShape.getPoint1(), .05f, .6f);
        p.pair(leftShape.getPoint2(), rightShape.getPoint2(), .13f, .8f);
        p.pair(leftShape.getBottom(), rightShape.getBottom(), .3f, .95f);
        UIFaceNose nose = data.getNose();
        p.pair(nose.getLeft(), nose.getRight(), .42f, .6f);
        p.at(nose.getBridgeTop(), .5f, .4f);
        p.at(nose.getTop(), .5f, .45f);
        p.at(nose.getCenter(), .5f, .56f);
        p.at(nose.getBottom(), .5f, .62f);
        UIFaceMouth m = data.getMouth();
        p.pair(m.getLeftCorner(), m.getRightCorner(), .36f, .79f);
        p.pair(m.getInnerLeftCorner(), m.getInnerRightCorner(), .38f, .79f);
        p.pair(m.getTopLip1(), m.getTopLip2(), .45f, .75f);
        p.pair(m.getBottomLip1(), m.getBottomLip2(), .45f, .84f);
        p.pair(m.getInterpTopLeft(), m.getInterpTopRight(), .4f, .765f);
        p.pair(m.getInterpBottomLeft(), m.getInterpBottomRight(), .4f, .82f);
        p.pair(m.getInterpInnerLeft(), m.getInterpInnerRight(), .42f, .79f);
        p.pair(m.getInterpUpperLeft(), m.getInterpUpperRight(), .42f, .785f);
        p.pair(m.getInterpLowerLeft(), m.getInterpLowerRight(), .42f, .795f);
        p.pair(m.getUpperLipTopLeft(), m.getUpperLipTopRight(), .43f, .75f);
        p.at(m.getUpperLipTopCenter(), .5f, .755f);
        p.pair(m.getUpperLipBottomLeft(), m.getUpperLipBottomRight(), .43f, .785f);
        p.at(m.getUpperLipBottomCenter(), .5f, .785f);
        p.pair(m.getLowerLipTopLeft(), m.getLowerLipTopRight(), .43f, .795f);
        p.at(m.getLowerLipTopCenter(), .5f, .795f);
        p.pair(m.getLowerLipBottomLeft(), m.getLowerLipBottomRight(), .43f, .835f);
        p.at(m.getLowerLipBottomCenter(), .5f, .845f);
        return true;
    }

    /** Sets points at fractions of a box. */
    private static final class Placer {
        private final float left;
        private final float top;
        private final float width;
        private final float height;

        Placer(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        void at(UIFacePoint point, float x, float y) {
            point.setX(left + x * width);
            point.setY(top + y * height);
        }

        /** A point on the left and its mirror on the right. */
        void pair(UIFacePoint leftPoint, UIFacePoint rightPoint, float x, float y) {
            at(leftPoint, x, y);
            at(rightPoint, 1f - x, y);
        }
    }
}
