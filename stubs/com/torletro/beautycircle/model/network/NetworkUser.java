// Stand-in for the Beauty Circle host's user-settings client (the social host and its server are not rebuilt).
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.UserSetting;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

/**
 * The Beauty Circle's user settings on its server. That server is not rebuilt and its addresses
 * are unset: a read fails and a change is not sent.
 */
public final class NetworkUser {

    private NetworkUser() {
    }

    /** Starts reading the user's settings; the task fails, as the server is not reached. */
    public static PromisedTask<Void, Void, UserSetting> getUserSetting(String userId) {
        return new PromisedTask<Void, Void, UserSetting>() {
            @Override
            public UserSetting process(Void unused) throws TaskError {
                throw new TaskError().setMessage("The Beauty Circle server is not reached.");
            }
        }.execute(null);
    }

    /** Changes the given settings (a null one stays as it is); not sent, as the server is not reached. */
    public static void updateUserSetting(String accountToken, Boolean autoFollow, Boolean messageNotFollowed) {
        Log.debug("NetworkUser", "updateUserSetting not sent: autoFollow=" + autoFollow + ", messageNotFollowed=" + messageNotFollowed);
    }
}
