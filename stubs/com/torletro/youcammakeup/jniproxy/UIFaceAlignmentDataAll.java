// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** The alignment data of every face of an image, one slot per face. */
public class UIFaceAlignmentDataAll {
    private final UIFaceAlignmentData[] faces;

    public UIFaceAlignmentDataAll(int faceCount) {
        faces = new UIFaceAlignmentData[faceCount];
    }

    public void set(int index, UIFaceAlignmentData data) {
        faces[index] = data;
    }

    public UIFaceAlignmentData get(int index) {
        return faces[index];
    }
}
