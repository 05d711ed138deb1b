package com.torletro.youperfect.kernelctrl.frameComposer;

/**
 * The frame composer's template of one frame drawing (GPUImageFrameDraw$FrameInfo holds it beside
 * the frame and watermark paths). Which fields it holds is told nowhere, so it holds none.
 */
public class FrameTemplate {
}
