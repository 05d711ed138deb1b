/*
 * Holds the A/B case answer as a list of case id and group pairs. The constructors fill in empty
 * defaults and every getter turns a null into an empty list or string. Callers therefore never see
 * null, even when the server sends a field as null.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

import app.network.response.GsonBaseResponse;

/**
 * The server's answer to an A/B case query: for each asked case id, the group this device is in.
 */
@Gsonlizable
public class GetCaseResultResponse extends GsonBaseResponse {

    private final List<CaseResult> cases;

    public GetCaseResultResponse() {
        cases = Collections.emptyList();
    }

    @NonNull
    public List<CaseResult> getCases() {
        // When the cases key is absent, Gson keeps the constructor's empty list. An explicit null
        // is caught here instead.
        return cases == null ? Collections.<CaseResult>emptyList() : cases;
    }

    @Gsonlizable
    public static final class CaseResult {
        private final String caseId;
        private final String group;

        public CaseResult() {
            caseId = "";
            group = "";
        }

        @NonNull
        public String getCaseId() {
            return caseId == null ? "" : caseId;
        }

        @NonNull
        public String getGroup() {
            return group == null ? "" : group;
        }
    }
}
