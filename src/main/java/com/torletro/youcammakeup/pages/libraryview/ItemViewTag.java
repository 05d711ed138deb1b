package com.torletro.youcammakeup.pages.libraryview;

public class ItemViewTag
{
    /**
     * States a library item can be in while its content loads or is cancelled.
     */
    public enum ItemState
    {
        Loading,
        Loaded,
        Canceling,
        Canceled,
        Error,
        Dirty,
        Init,
    }
}
