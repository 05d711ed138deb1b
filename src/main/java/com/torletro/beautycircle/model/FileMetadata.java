/*
 * Holds a file's metadata as a model: size, checksum, dimensions, orientation, link and color.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

@FieldsAreNullableByDefault
public class FileMetadata extends Model {
    /**
     * -1 marks an unknown size, since a primitive long cannot be null.
     */
    public long fileSize = -1;
    public String md5 = null;
    public Integer width = null;
    public Integer height = null;
    public Uri deeplink = null;
    public Integer orientation = null;
    public String dominantedColor = null;
}
