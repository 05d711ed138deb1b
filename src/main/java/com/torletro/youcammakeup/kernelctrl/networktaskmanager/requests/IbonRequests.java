package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.KeyValue;

import app.network.response.IbonSettingResponse;

import java.io.File;
import java.net.URI;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The ibon print service (IbonManager): its settings, kept in the preferences, and the collage
 * frames they list, downloaded into the download folder's "ibon" folder.
 */
public final class IbonRequests {
    private IbonRequests() {
    }

    /**
     * Asks the server for the ibon settings and keeps the collages and page addresses; true when
     * the server answered them.
     */
    public static Single<Boolean> requestIbonSetting() {
        return ApiRequests.vipTask()
                .submit(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io())
                .map(IbonRequests::saveSetting);
    }

    public static boolean saveSetting(IbonSettingResponse response) {
        if (response.getStatus() != YMKNetworkAPI.ResponseStatus.OK || response.getHtmlUrl() == null) {
            return false;
        }
        if (response.getCollages() != null) {
            PreferenceHelper.setIbonCollages(response.getCollages());
        }
        PreferenceHelper.setIbonHtmlPackUrl(response.getHtmlPackUrl());
        PreferenceHelper.setIbonHtmlUrl(response.getHtmlUrl());
        return true;
    }

    /** The collages the kept settings list, each downloaded once; the files in the settings' order. */
    public static Single<List<File>> downloadCollages() {
        File folder = new File(DownloadFolderHelper.getDownloadRoot(), "ibon");
        folder.mkdirs();
        return Observable.fromIterable(PreferenceHelper.getIbonCollages())
                .concatMapSingle(url -> downloadCollage(folder, url))
                .toList();
    }

    public static Single<File> downloadCollage(File folder, String url) {
        URI uri = URI.create(url);
        File file = new File(folder, new File(uri.getPath()).getName());
        if (file.exists()) {
            return Single.just(file);
        }
        return new DownloadHandles.DownloadHandleBuilder().setUri(uri).setFile(file)
                .setKey(DownloadKey.StringKey.of(url))
                .build(NetworkTaskManagerProvider.getNetworkTaskManager())
                .observeDefault()
                .map(KeyValue.FileValue::getFile);
    }
}
