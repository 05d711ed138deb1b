// Stand-in for the Beauty Circle host's post screen (the host and its post server are not rebuilt):
// only the post's parameters that the look-sharing page fills stand here; Intents.startShareIn
// opens nothing.
package com.torletro.beautycircle.controller.activity;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class ShareInActivity {

    private ShareInActivity() {
    }

    /** A post to create: its text, pictures, tags and, for a look post, the look and its category. */
    public static final class ShareInParam {
        public String title;
        public String description;
        public Uri imageUri;
        public List<Uri> subImageUriList;
        public String postType;
        public ArrayList<String> keywords;
        public boolean showCreatedPost;
        public String extLookUrl;
        public Long lookTypeId;
        public String categoryType;
        public long contestId;
        public boolean noResizeSubPost;
        public boolean premLook;
    }
}
