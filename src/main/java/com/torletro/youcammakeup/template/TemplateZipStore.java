package com.torletro.youcammakeup.template;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

/** Where the template content zips that TemplateProvider serves are kept, under the download folder. */
public final class TemplateZipStore {
    private TemplateZipStore() {
    }

    public static String getZipPath(String name) {
        return DownloadFolderHelper.getDownloadFolder() + "/template/zip/" + name;
    }
}
