package com.torletro.youcammakeup.utility.deeplab;

/**
 * Segmentation model picked by the "DETECT_MODEL_SETTING" preference (stored as the constant's
 * name). {@link #Default} lets SodModelLoader pick the SOD size from the device tier; the
 * SOD_* constants force one size (1024 = "High", 512 = "Mid", 256 = "Low" model); {@link #Clair}
 * switches the person segmentation to the Clair model instead of SOD.
 */
public enum AiDetectModel {
    Default,
    SOD_1024,
    SOD_512,
    SOD_256,
    Clair
}
