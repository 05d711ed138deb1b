// Stand-in for the native skin-care AI engine's Java proxy: the native engine and its models are not rebuilt. It
// starts on this host; the face is found as the photo engine's stand-in finds it (CascadeFaceFinder), and each
// concern is answered with a plain measure of the found face's pixels instead of a model's.
package com.torletro.youcammakeup.jniproxy;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skincare.SkinFeatureResult;
import skincare.SkinScoreReport;

/**
 * The skin analysis engine, built over the photo engine. Its bundled models are the files that getModelVersions
 * names (placeholders under the app's model assets); a model path it is given must be a file. The image comes in
 * as the engine takes it, BGRA. A concern's raw score is the share of the face's pixels (of the band under the eyes
 * for dark circles and eye bags) that show it; its score is 100 less that share in percent.
 */
public class CUISkinCareAI {
    /** The bundled model file of each slot of setSkinCareModelPaths (acne: its four files' versions). */
    private static final String[] MODELS = {"skin_map_net_0.bin", "skin_age_net_0.bin", "skin_dark_circle_net_0.bin",
            "skin_moisture_net_0.bin", "skin_oiliness_net_0.bin", "skin_redness_net_0.bin", "skin_texture_net_0.bin",
            "skin_wrinkle_net_0.bin", "skin_age_spot_net_0.bin", "0|0|0|0", "skin_eye_bag_net_0.bin",
            "skin_dark_circle_v2_net_0.bin", "skin_pore_net_0.bin", "skin_radiance_net_0.bin", "skin_sag_contour_net_0.bin",
            "skin_sag_eye_net_0.bin", "skin_sag_eye_net_0.bin"};

    /** The face box (left, top, right, bottom) of the image analyzed last; null before one is found. */
    private int[] face;
    /** The score of each concern analyzed for that face. */
    private final Map<String, Integer> scores = new HashMap<>();

    public CUISkinCareAI(String libraryPath, CUIVenusPhoto photo) {
    }

    public boolean getModelVersions(String[] versions) {
        System.arraycopy(MODELS, 0, versions, 0, Math.min(versions.length, MODELS.length));
        return true;
    }

    public boolean setSkinCareModelPaths(String skinMap, String skinAge, String darkCircle, String moisture, String oiliness,
                                         String redness, String texture, String wrinkle, String ageSpot, String acne,
                                         String eyeBag, String darkCircleV2, String pore, String radiance, String firmness,
                                         String droopyUpperEyelid, String droopyLowerEyelid) {
        for (String paths : new String[]{skinMap, skinAge, darkCircle, moisture, oiliness, redness, texture, wrinkle,
                ageSpot, acne, eyeBag, darkCircleV2, pore, radiance, firmness, droopyUpperEyelid, droopyLowerEyelid}) {
            for (String path : paths == null ? new String[0] : paths.split("\\|")) {
                if (!new File(path).isFile()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The engine's options tune its models, which are not rebuilt: kept by none. */
    public boolean setOption(String name, String value) {
        return true;
    }

    public boolean resetSkinAnalysis() {
        face = null;
        scores.clear();
        return true;
    }

    /**
     * Finds the largest face; its box goes into faceBounds. The qualities are the face's area (4 found, 0 not), its
     * frontality (2 found, 0 not), the lighting (2 when the face's mean luminance is within 50 to 220, else 1) and
     * the eyes (0, not measured). False when no face is found or its lighting is bad.
     */
    public boolean analyzeImage(CImageBuffer image, VenusPhotoFaceAlignData faceAlignData, int[] imageQualities, int[] faceBounds) {
        List<UIFaceRect> faces = CascadeFaceFinder.find(image);
        if (faces.isEmpty()) {
            imageQualities[0] = imageQualities[1] = imageQualities[2] = imageQualities[3] = 0;
            return false;
        }
        UIFaceRect box = faces.get(0);
        int[] found = {box.getLeft(), box.getTop(), box.getRight(), box.getBottom()};
        double mean = new Pixels(image, found).meanLuma();
        boolean lit = mean >= 50 && mean <= 220;
        imageQualities[0] = 4;
        imageQualities[1] = 2;
        imageQualities[2] = lit ? 2 : 1;
        imageQualities[3] = 0;
        System.arraycopy(found, 0, faceBounds, 0, 4);
        face = lit ? found : null;
        return lit;
    }

    /** Marks the pixels that show the features (yellow) in the image, in the face found last. */
    public boolean getAnalyzedImage(CImageBuffer image, String[] features) {
        if (face == null) {
            return false;
        }
        Pixels pixels = new Pixels(image, face);
        byte[] bytes = image.getBytes();
        for (String feature : features) {
            for (int i : pixels.showing(feature)) {
                bytes[i] = 0;
                bytes[i + 1] = (byte) 255;
                bytes[i + 2] = (byte) 255;
            }
        }
        image.setBytes(bytes);
        return true;
    }

    public boolean getSkinAnalysisReport(CImageBuffer image, VenusPhotoFaceAlignData faceAlignData, SkinFeatureResult[] results) {
        if (face == null) {
            return false;
        }
        Pixels pixels = new Pixels(image, face);
        for (SkinFeatureResult result : results) {
            result.rawScore = pixels.share(result.engineFeature);
            result.uiScore = Math.max(1, Math.round(100 * (1 - result.rawScore)));
            scores.put(result.engineFeature, result.uiScore);
        }
        return true;
    }

    /** The overall score is the mean of the features' scores; the skin age grows from 20 as that mean falls. */
    public boolean getOverallScore(String[] features, SkinScoreReport report) {
        int sum = 0;
        for (String feature : features) {
            Integer score = scores.get(feature);
            if (score == null) {
                return false;
            }
            sum += score;
        }
        if (features.length == 0) {
            return false;
        }
        report.overallScore = Math.round((float) sum / features.length);
        report.skinAge = 20 + (100 - report.overallScore) / 2;
        return true;
    }

    /** The face's pixels of one image, and which of them show a concern. */
    private static final class Pixels {
        private final byte[] bytes;
        private final int width;
        private final int left, top, right, bottom;
        private final double mean;

        Pixels(CImageBuffer image, int[] face) {
            bytes = image.getBytes();
            width = (int) image.getWidth();
            left = Math.max(0, face[0]);
            top = Math.max(0, face[1]);
            right = Math.min(width, face[2]);
            bottom = Math.min((int) image.getHeight(), face[3]);
            mean = meanOf(top, bottom);
        }

        double meanLuma() {
            return mean;
        }

        private double meanOf(int from, int to) {
            double sum = 0;
            int count = 0;
            for (int y = from; y < to; y++) {
                for (int x = left; x < right; x++) {
                    sum += luma(index(x, y));
                    count++;
                }
            }
            return count == 0 ? 0 : sum / count;
        }

        private int index(int x, int y) {
            return (y * width + x) * 4;
        }

        private int channel(int i) {
            return bytes[i] & 0xFF;
        }

        /** BGRA: blue, green, red. */
        private int luma(int i) {
            return (114 * channel(i) + 587 * channel(i + 1) + 299 * channel(i + 2)) / 1000;
        }

        /** Whether the pixel at i (x below the face's right side) shows the feature. */
        private boolean shows(String feature, int i) {
            int luma = luma(i);
            int b = channel(i), g = channel(i + 1), r = channel(i + 2);
            switch (feature) {
                case "age_spot":
                    return luma < mean - 40;
                case "dark_circle":
                case "dark_circle_v2":
                case "eye_bag":
                    return luma < mean - 20;
                case "redness":
                    return r - (g + b) / 2 > 50;
                case "oiliness":
                    return luma > 200;
                case "radiance":
                    return luma < 100;
                case "moisture":
                    return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 20;
                case "wrinkle":
                    return Math.abs(luma - luma(i + 4)) > 20;
                case "pore":
                    return Math.abs(luma - luma(i + 4)) > 8;
                default:
                    return Math.abs(luma - luma(i + 4)) > 12;
            }
        }

        /** The rows a feature is looked for in: the band under the eyes for dark circles and eye bags, else the face. */
        private int[] rows(String feature) {
            int height = bottom - top;
            return feature.startsWith("dark_circle") || feature.equals("eye_bag")
                    ? new int[]{top + height * 2 / 5, top + height * 11 / 20} : new int[]{top, bottom};
        }

        /** The byte offsets of the pixels that show the feature. */
        int[] showing(String feature) {
            int[] rows = rows(feature);
            int[] found = new int[Math.max(0, (rows[1] - rows[0]) * (right - left))];
            int count = 0;
            for (int y = rows[0]; y < rows[1]; y++) {
                for (int x = left; x < right - 1; x++) {
                    if (shows(feature, index(x, y))) {
                        found[count++] = index(x, y);
                    }
                }
            }
            return java.util.Arrays.copyOf(found, count);
        }

        /** The share (0 to 1) of the feature's pixels that show it. */
        float share(String feature) {
            int[] rows = rows(feature);
            int all = (rows[1] - rows[0]) * Math.max(0, right - left - 1);
            return all <= 0 ? 0 : (float) showing(feature).length / all;
        }
    }
}
