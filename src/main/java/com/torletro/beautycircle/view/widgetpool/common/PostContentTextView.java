package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/** The text of a post: its links can be tapped. */
public class PostContentTextView extends AppCompatTextView {
    public PostContentTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Whether a tapped link carries the Beauty Circle session; the tutorial's terms links do not. */
    private boolean linkBcSession = true;

    public void setLinkBcSession(boolean linkBcSession) {
        this.linkBcSession = linkBcSession;
    }

    public boolean isLinkBcSession() {
        return linkBcSession;
    }
}
