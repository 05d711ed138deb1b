/*
 * Names the kinds of photo action recordAction can take, with Unknown as the fallback.
 */
package com.torletro.beautycircle.utility;

public enum PointActionSetting {
    Unknown,
    SavePhoto,
    SharePhoto;
}
