/*
 * Builds typed event payloads for the page and turns each one into a call to the page's
 * sendYoucamEvent function. Each nested model carries a type string and its own fields. The static
 * senders create a model, wrap it in YouCamEvent and pass it to JsEventHandler.dispatch, so
 * delivery waits for page readiness and stops after close.
 */
package com.torletro.beautycircle.utility.js;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvivel.model.Model;

import java.util.Locale;

public final class YouCamEvent implements JsEventHandler.JsEvent {
    public final Model model;

    public static final class UrlChangedEvent extends Model {
        public String type;
        public String url;
    }

    public static final class PipClosedEvent extends Model {
        public String type;
        public String actor;
    }

    public static final class CartUpdatedEvent extends Model {
        public String type;
        public String cartId;
        public long numberOfItems;
    }

    public static final class CountryUpdatedEvent extends Model {
        public String type;
        public String country;
    }

    public static final class ViewHidedEvent extends Model {
        /**
         * The fixed type tag is a field initializer, so the JSON includes it without callers
         * setting anything. The private constructor limits creation to code inside this class.
         */
        public String type = "view.hided";

        private ViewHidedEvent() {
        }
    }

    public static final class ViewShowedEvent extends Model {
        public String type = "view.showed";

        private ViewShowedEvent() {
        }
    }

    public static final class SessionDeletedEvent extends Model {
        public String type = "session.deleted";

        private SessionDeletedEvent() {
        }
    }

    public static final class SessionCreatedEvent extends Model {
        public String type = "session.created";
        public long userId;
        public String token;
        public String source;
        public String sourceType;

        public SessionCreatedEvent(long userId, String token, String source, String sourceType) {
            this.userId = userId;
            // Lowercases a non-empty source with Locale.US so the result does not depend on the
            // device locale; for example, "Facebook" becomes "facebook". A null or empty source
            // passes through unchanged.
            this.source = !TextUtils.isEmpty(source) ? source.toLowerCase(Locale.US) : source;
            this.token = token;
            this.sourceType = sourceType;
        }
    }

    public YouCamEvent(Model model) {
        this.model = model;
    }

    public static void sendSessionCreated(@NonNull JsEventHandler handler, @Nullable Long userId, @Nullable String token, @Nullable String source, String sourceType) {
        // The event is sent only when userId is non-null and token is non-empty; if either is
        // missing, the call returns without dispatching anything.
        if (userId != null && !TextUtils.isEmpty(token)) {
            handler.dispatch(new YouCamEvent(new SessionCreatedEvent(userId, token, source, sourceType)));
        }
    }

    public static void sendSessionDeleted(@NonNull JsEventHandler handler) {
        handler.dispatch(new YouCamEvent(new SessionDeletedEvent()));
    }

    /** Hands a URL to the page already loaded, which opens it itself (WebViewFragment.loadUrl). */
    public static void openUrl(@NonNull JsEventHandler handler, String url) {
        UrlChangedEvent event = new UrlChangedEvent();
        event.type = "url.open";
        event.url = url;
        handler.dispatch(new YouCamEvent(event));
    }

    @Override
    public final String toJavascript() {
        return "javascript:sendYoucamEvent(" + Model.toJsonString(model) + ")";
    }
}
