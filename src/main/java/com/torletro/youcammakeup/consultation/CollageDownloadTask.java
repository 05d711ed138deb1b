package com.torletro.youcammakeup.consultation;

import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.IbonRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.widgetpool.collageBasicView.CollageTemplateSource.CollageTemplateItem;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Downloads the collages the kept settings list (each once, into the download folder "ibon", as
 * IbonRequests does) and gives them as collage templates for the look's two photos, in the
 * settings' order.
 */
public final class CollageDownloadTask {

    private CollageDownloadTask() {
    }

    public static Single<List<CollageTemplateItem>> download(List<String> collageUrls) {
        final File folder = new File(DownloadFolderHelper.getDownloadRoot(), "ibon");
        folder.mkdirs();
        return Observable.fromIterable(collageUrls)
                .concatMapSingle(url -> IbonRequests.downloadCollage(folder, url))
                .map(file -> new CollageTemplateItem(file.getName(), file.getPath(), CollageLayoutType.NONE, 2))
                .toList();
    }
}
