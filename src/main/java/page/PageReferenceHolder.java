/*
 * Tracks the app's current page fragment and sends refresh and UUID-change events to that page's
 * callbacks. BasePageFragment registers itself in onActivityCreated. In onDestroy, if it is still
 * the held page, it calls notifyRefresh and then clearPage.
 */
package page;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.UUID;

public class PageReferenceHolder {
    public WeakReference<BasePageFragment> pageRef = null;

    public WeakReference<BasePageFragment> getPageRef() {
        return pageRef;
    }

    /**
     * Replaces any earlier page. The weak reference lets a destroyed fragment be collected even if
     * clearPage never runs.
     */
    public void setPage(BasePageFragment uiPage) {
        if (pageRef != null) {
            pageRef = null;
        }
        pageRef = new WeakReference<BasePageFragment>(uiPage);
    }

    public void clearPage() {
        pageRef = null;
    }


    /**
     * Returns quietly when no page is held, the page was collected, or getCallbacks gives null,
     * the base default; callbacks already collected are skipped.
     */
    public void notifyRefresh() {
        if (pageRef == null)
            return;
        BasePageFragment page = pageRef.get();
        if (page == null)
            return;
        Collection<WeakReference<PageCallback>> coll = page.getCallbacks();
        if (coll != null) {
            for (WeakReference<PageCallback> ref : coll) {
                PageCallback callback = ref.get();
                if (callback != null)
                    callback.onRefresh();
            }
        }
    }

    public void notifyUuidChanged(UUID uuid) {
        if (pageRef == null)
            return;
        BasePageFragment page = pageRef.get();
        if (page == null)
            return;
        Collection<WeakReference<PageCallback>> coll = page.getCallbacks();
        if (coll != null) {
            for (WeakReference<PageCallback> ref : coll) {
                PageCallback callback = ref.get();
                if (callback != null)
                    callback.onUuidChanged(uuid);
            }
        }
    }
}
