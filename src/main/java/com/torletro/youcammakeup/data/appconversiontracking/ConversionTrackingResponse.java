/*
 * Response holder extending Model with a list of AdEvent, a list of error strings and an
 * attributed flag, which start as empty lists and false.
 */
package com.torletro.youcammakeup.data.appconversiontracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;

public class ConversionTrackingResponse extends Model {
    @Nullable
    public List<AdEvent> ad_events = new ArrayList<>();
    @Nullable
    public List<String> errors = new ArrayList<>();

    public Boolean attributed = false;

    @NonNull
    public List<AdEvent> getAdEvents() {
        // The public field may be set to null, so the getter reads it once and returns a new empty
        // list in that case.
        final List<AdEvent> events = this.ad_events;
        return events != null ? events : new ArrayList<>();
    }
}
