package com.torletro.youperfect.kernelctrl.gpuimage;

/**
 * The live-blur parameter GPUImageViewer.setLiveBlurParam takes. The viewer reads no member of it,
 * so it has none.
 */
public class GpuImagePlaceholder {
}
