package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.LookType;
import com.pf.common.utility.PromisedTask;

/**
 * The Beauty Circle's list of look-post categories. The Beauty Circle server is not rebuilt and
 * the list's address is unset, so the request fails and its callers hear the
 * error (the look-sharing page then shows no category).
 */
public final class LookTypeApi {

    private LookTypeApi() {
    }

    /** Starts the request; the task attached with then() gets its result or its error. */
    public static PromisedTask<Void, Void, NetworkCommon.BaseResult<LookType>> listLookTypes() {
        return new PromisedTask<Void, Void, NetworkCommon.BaseResult<LookType>>() {
            @Override
            public NetworkCommon.BaseResult<LookType> process(Void unused) throws TaskError {
                throw new TaskError().setMessage("The Beauty Circle server is not reached.");
            }
        }.execute(null);
    }
}
