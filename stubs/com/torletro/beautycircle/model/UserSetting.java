// Stand-in for the Beauty Circle host's user settings record (the social host is not rebuilt).
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/** A Beauty Circle user's privacy settings; a value the server leaves out is null. */
public class UserSetting extends Model {
    /** Whether message requests from people the user doesn't follow are accepted. */
    public Boolean messageNotFollowed;
    /** Whether new followers are followed back. */
    public Boolean autoFollow;
}
