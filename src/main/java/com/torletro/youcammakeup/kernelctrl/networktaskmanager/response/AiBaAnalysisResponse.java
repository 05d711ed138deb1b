package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import app.network.response.GsonBaseResponse;

/**
 * The server's answer to an uploaded AI beauty-advisor face photo: the looks that match the face,
 * each with its similarity, and the base URL of their thumbnails.
 */
@Gsonlizable
public class AiBaAnalysisResponse extends GsonBaseResponse {

    private final String thumbnailUrl;
    private final List<Result> results;

    public AiBaAnalysisResponse() {
        thumbnailUrl = "";
        results = Collections.emptyList();
    }

    @NonNull
    public String getThumbnailUrl() {
        return thumbnailUrl == null ? "" : thumbnailUrl;
    }

    @NonNull
    public List<Result> getResults() {
        return results == null ? Collections.<Result>emptyList() : results;
    }

    /** The recommended looks: the same list as getResults(), which the scan page asks for by this name. */
    @NonNull
    public List<Result> getRecommendations() {
        return getResults();
    }

    @Override
    public String toString() {
        return "AiBaAnalysisResponse{thumbnailUrl=" + getThumbnailUrl() + ", results=" + getResults().size() + "}";
    }

    /** One recommended look. */
    @Gsonlizable
    public static final class Result {
        private final long id;
        private final double similarity;
        private final String thumbnailPath;
        private final String title;

        public Result() {
            id = 0L;
            similarity = 0d;
            thumbnailPath = "";
            title = "";
        }

        public long getId() {
            return id;
        }

        /** From 0 to 1. */
        public double getSimilarity() {
            return similarity;
        }

        @NonNull
        public String getThumbnailPath() {
            return thumbnailPath == null ? "" : thumbnailPath;
        }

        @NonNull
        public String getTitle() {
            return title == null ? "" : title;
        }
    }
}
