package com.torletro.youcammakeup.consultation;

import com.torletro.beautycircle.utility.js.JsCommand;

/**
 * The answers the consultation share page gets through its bridge: the collage list, the
 * device's unique id and an uploaded image's address. The page names no script functions that
 * take them, so each answer's script is empty, as the share page's
 * own events (SharePageWebViewActivity.WebJsBridge) are.
 */
public final class ConsultationJsCommands {

    private ConsultationJsCommands() {
    }

    public static JsCommand.Result collagesCommand(String collagesJson, String targetId) {
        return () -> "";
    }

    public static JsCommand.Result uniqueIdCommand(String uniqueId) {
        return () -> "";
    }

    public static JsCommand.Result uploadedImageCommand(String imageUri, String uniqueId) {
        return () -> "";
    }

    /** The QR code page's answers (QRCodeWebViewActivity): the code's address and the consultant's name. */
    public static JsCommand.Result showQrCode(String qrCodeUrl, String targetId) {
        return () -> "";
    }

    public static JsCommand.Result setConsultant(String targetId, String consultantName) {
        return () -> "";
    }
}
