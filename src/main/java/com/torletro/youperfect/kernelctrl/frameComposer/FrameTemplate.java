package com.torletro.youperfect.kernelctrl.frameComposer;

/**
 * The frame composer's template of one frame drawing (FrameInfo holds it beside
 * the frame and watermark paths). It holds no fields.
 */
public class FrameTemplate {
}
