/*
 * Applies a template when the action runs. It starts using the template by id with the activity's
 * success and failure callbacks, marks the template as applied, and finishes the activity with a
 * result intent. Every call goes through static helpers on the picker activity held by the
 * handler.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.utility.DownloadUseUtils;

import io.reactivex.functions.Action;

public class TemplateUseRunnable implements Action {
    public final LibraryPickerActivity.TemplateUseHandler handler;

    public final String templateId;

    public TemplateUseRunnable(LibraryPickerActivity.TemplateUseHandler handler, String templateId) {
        this.handler = handler;
        this.templateId = templateId;
    }

    @Override
    public void run() {
        LibraryPickerActivity.startTemplateUse(
                handler.activity,
                new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setTemplateId(templateId)
                        .setSuccessCallback(LibraryPickerActivity.getSuccessCallback(handler.activity))
                        .setFailureCallback(LibraryPickerActivity.getFailureCallback(handler.activity))
                        .build());
        // Marking and finishing run right after startTemplateUse returns, not from its success or
        // failure callbacks.
        LibraryPickerActivity.setTemplateApplied(handler.activity, true);
        LibraryPickerActivity.finishWithResult(handler.activity, LibraryPickerActivity.createResultIntent(handler.activity));
    }
}
