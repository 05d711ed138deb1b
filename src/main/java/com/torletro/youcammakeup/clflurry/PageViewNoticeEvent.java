/*
 * Page-view notice event that carries only its name, with no parameters added here.
 */
package com.torletro.youcammakeup.clflurry;

public class PageViewNoticeEvent extends FlurryBaseEvent {
    public PageViewNoticeEvent() {
        super("YMK_PageView_Notice");
    }
}
