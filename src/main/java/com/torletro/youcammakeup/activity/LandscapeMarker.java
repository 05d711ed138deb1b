package com.torletro.youcammakeup.activity;

/**
 * Marks an activity shown in landscape, so screens it opens choose their landscape variant.
 */
public interface LandscapeMarker {
}
