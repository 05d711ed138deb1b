package com.torletro.youcammakeup.template;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

/**
 * Where the template images that TemplateProvider serves are kept: a template's details image and
 * the user photo it was made from, one folder each under the download folder.
 */
public final class TemplateImageStore {
    private TemplateImageStore() {
    }

    public static String getDetailsImagePath(String name) {
        return DownloadFolderHelper.getDownloadFolder() + "/template/details/" + name;
    }

    public static String getSourceImagePath(String name) {
        return DownloadFolderHelper.getDownloadFolder() + "/template/source/" + name;
    }
}
