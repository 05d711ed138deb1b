/*
 * For mirrored records, returns LayerImageHelper's cached bitmap. Otherwise, loads a bitmap from
 * redoUndoCtrl by the record's uuid and skeleton size, or returns null when there is no skeleton.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.graphics.Bitmap
import app.body.BodyShapeParams
import com.torletro.youperfect.widgetpool.panel.addphotopanel.LayerImageHelper

fun BodyTunerViewModel.loadCachedImageBitmap(
    record: BodyShapeParams
): Bitmap? {
    return if (record.isMirrored) {
        LayerImageHelper.getCachedBitmap(true)
    } else {
        record.skeleton
            ?.let { size ->
                redoUndoCtrl.loadCachedBitmap(
                    record.uuid,
                    size.widthValue,
                    size.heightValue
                )
            }
    }
}
