/*
 * Builds the barcode lookup request and parses its JSON into a BarcodeResponse with the shared
 * GsonBaseResponse.GSON instance. createBarcodeTask defers buildBarcodeRequest into a
 * HeaderAddingNetworkProvider lambda, so the collection and deviceId are read when that lambda
 * runs.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JoinUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.BarcodeResponse;
import app.network.response.GsonBaseResponse;

import java.util.Collection;

import com.google.gson.reflect.TypeToken;

public final class BarcodeRequests {
    public static HandlerProvider createBarcodeTask(@NonNull Collection<String> barcodeList, final String deviceId) {
        return new HeaderAddingNetworkProvider(() -> buildBarcodeRequest(barcodeList, deviceId));
    }

    public static ResponseConverter<BarcodeResponse> barcodeConverter() {
        // The anonymous TypeToken subclass captures BarcodeResponse as the generic type Gson
        // builds.
        return new ResponseConverter.GsonConverter<BarcodeResponse>(GsonBaseResponse.GSON, new TypeToken<BarcodeResponse>() {});
    }

    public static HttpRequest buildBarcodeRequest(final Collection<String> barcodeList, final String deviceId) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getBarcodeUrl());

        YMKNetworkAPI.addCommonParams(request);
        // All barcodes go into one barcodes parameter through JoinUtils.join, unlike the ad-unit
        // builder, which repeats its parameter per id.
        request.addParam("barcodes", JoinUtils.join(barcodeList));
        request.addParam("lang", Value.getDeviceLanguage());
        request.addParam("platform", "all");
        request.addParam("product", "Barcode");
        request.addParam("version", "1.0");
        request.addParam("versiontype", "all");
        // customerid takes deviceId exactly as passed in, while platform, product, version and
        // versiontype are fixed constants.
        request.addParam("customerid", deviceId);
        return request;
    }
}
