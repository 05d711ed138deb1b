/*
 * Wraps a model as a page event whose script passes the model's JSON to the page's sendBCEvent
 * function. sendBcEvent builds one and hands it to a JsEventHandler, which runs it once the page
 * is ready.
 */
package com.torletro.beautycircle.utility.js;

import androidx.annotation.NonNull;

import com.renvivel.model.Model;

public class BcJsEvent implements JsEventHandler.JsEvent {
    public final Model model;

    public BcJsEvent(Model model) {
        this.model = model;
    }

    public static void sendBcEvent(@NonNull JsEventHandler handler, Model model) {
        handler.dispatch(new BcJsEvent(model));
    }

    @Override
    public final String toJavascript() {
        return "javascript:sendBCEvent(" + Model.toJsonString(model) + ")";
    }
}
