/*
 * Sends brand mail requests in two forms. buildMailRequest turns a MailInfo, produced by
 * MailInfoBuilder, into query parameters, and createMailTask defers that into a
 * HeaderAddingNetworkProvider lambda. sendGenericMail targets the same URL with brandId and email
 * but carries a caller-supplied JSON body. It wraps its provider together with stringConverter in
 * a builder from NetworkCacheFactory. MailInfo is a snapshot of a builder's fields taken at build
 * time.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.json.JSONArray;

public final class BrandMailRequests {
    public static HandlerProvider createMailTask(final @Nonnull MailInfo mailInfo) {
        return new HeaderAddingNetworkProvider(() -> buildMailRequest(mailInfo));
    }

    /**
     * The consultation's generic mail: the brand mail request (common params, brandId, email) with
     * the send task's JSON as the request body; the answer is the raw string.
     */
    public static com.pf.common.network.RequestTask.RequestTaskBuilder<String> sendGenericMail(final @Nonnull String brandId,
            final @Nonnull String email, final @Nonnull String json) {
        // The body is parsed inside the lambda, so malformed JSON raises IllegalArgumentException
        // when the provider builds the request, not when sendGenericMail is called.
        return com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory.create(new HeaderAddingNetworkProvider(() -> {
            HttpRequest request = new HttpRequest(YMKNetworkAPI.getBrandMailUrl());
            YMKNetworkAPI.addCommonParams(request);
            request.addParam("brandId", brandId);
            request.addParam("email", email);
            try {
                request.jsonBody = new org.json.JSONObject(json);
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException("sendGenericMail: the mail body is not JSON", e);
            }
            return request;
        }), stringConverter());
    }

    public static ResponseConverter<String> stringConverter() {
        return new ResponseConverter.StringConverter();
    }

    /**
     * email, brandId and photoUrl were null-checked by the builder; the other fields may be null.
     */
    public static final class MailInfo {
        public final boolean receiveFlag;
        public final @Nonnull
        String email;
        public final @Nonnull
        String brandId;
        public final @Nonnull
        String photoUrl;
        public final String userName;
        public final String type;
        public final JSONArray skus;
        public final String smtpServer;

        /**
         * Each field is read from the builder once, so reassigning the builder's fields after
         * build() does not change this MailInfo.
         */
        public MailInfo(MailInfoBuilder builder) {
            email = builder.email;
            brandId = builder.brandId;
            photoUrl = builder.photoUrl;
            userName = builder.userName;
            type = builder.type;
            receiveFlag = builder.receiveFlag;
            skus = builder.skus;
            smtpServer = builder.smtpServer;
        }
    }

    /**
     * userName, type and skus have no setter and are set by assigning the public fields directly
     * before build().
     */
    public static final class MailInfoBuilder {
        public final @Nonnull
        String email;
        public final @Nonnull
        String brandId;
        public final @Nonnull
        String photoUrl;
        public String userName;
        public String type;
        public boolean receiveFlag;
        public JSONArray skus;
        public String smtpServer;

        /**
         * Objects.requireNonNull makes the three required values fail with NullPointerException
         * here rather than when the request is built.
         */
        public MailInfoBuilder(final @Nonnull String email, final @Nonnull String brandId, final @Nonnull String photoUrl) {
            this.email = Objects.requireNonNull(email);
            this.brandId = Objects.requireNonNull(brandId);
            this.photoUrl = Objects.requireNonNull(photoUrl);
        }

        public MailInfoBuilder setReceiveFlag(final boolean receiveFlag) {
            this.receiveFlag = receiveFlag;
            return this;
        }

        /**
         * The value is stored without a null check; buildMailRequest skips it when it is null or
         * empty.
         */
        public MailInfoBuilder setSmtpServer(final @Nonnull String smtpServer) {
            this.smtpServer = smtpServer;
            return this;
        }

        public MailInfo build() {
            return new MailInfo(this);
        }
    }

    public static HttpRequest buildMailRequest(final MailInfo mailInfo) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getBrandMailUrl());

        YMKNetworkAPI.addCommonParams(request);
        request.addParam("brandId", mailInfo.brandId);
        request.addParam("email", mailInfo.email);
        request.addParam("photoURL", mailInfo.photoUrl);
        // Optional text fields are sent only when non-null and non-empty, so an empty userName
        // leaves the parameter out entirely.
        if (mailInfo.userName != null && !mailInfo.userName.isEmpty()) {
            request.addParam("userName", mailInfo.userName);
        }
        // receiveFlag is always sent, and it is false when the builder never set it.
        request.addParam("receiveFlag", mailInfo.receiveFlag);
        if (mailInfo.type != null && !mailInfo.type.isEmpty()) {
            request.addParam("type", mailInfo.type);
        }
        // skus is added only when the array holds at least one element.
        if (mailInfo.skus != null && mailInfo.skus.length() > 0) {
            request.addParam("skus", mailInfo.skus);
        }
        if (mailInfo.smtpServer != null && !mailInfo.smtpServer.isEmpty()) {
            request.addParam("smtpServer", mailInfo.smtpServer);
        }
        return request;
    }
}
