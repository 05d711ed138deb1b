// Plain stand-in for the native Clair (person segmentation) engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** The segmentation engine. Nothing is computed: a segmentation always fails. */
public class CUIClair {

    public CUIClair(String libraryPath, String modelPath) {
    }

    public boolean segment(CImageBuffer source, CImageBuffer result, String modelDir, String modelName, boolean keepAlpha) {
        return false;
    }
}
