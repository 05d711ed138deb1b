/*
 * Feeds an expandable list in which each group is one notice and has exactly one child showing its
 * description and action button. The constructor calls loadNotices, which shows a waiting cursor,
 * runs a BannerTask and then a notices request. Results pass through loadSuccessConsumer on the
 * main thread, which appends unseen ids to groupIds for ordering and to groupsById for lookup.
 * When the last group is drawn while hasMore holds, getGroupView requests a larger page. Every
 * load hides the cursor when it finishes, and a failure clears the groups and shows an error.
 * Expanding a group or tapping its action sends an event, and the tap also opens the action URL.
 */
package app.galtara;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.NoticeItemClickEvent;
import com.torletro.youcammakeup.clflurry.NoticeItemUrlClickEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import app.network.response.DbProvider;
import app.network.response.NoticesResponse;

import notice.NoticeMetadata;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.SingleSource;
import io.reactivex.Single;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class NoticeItemAdapter extends BaseExpandableListAdapter {

    public final BaseFragmentActivity activity;
    /**
     * Group order as received; list positions index into this list, and its size drives both the
     * group count and the next request size.
     */
    public final List<Long> groupIds = new ArrayList<>();
    /**
     * Group count at the last page request, so repeated binds of the same last row do not start
     * duplicate requests.
     */
    public int lastRequestedCount;
    public final NetworkManager networkManager = NetworkManager.getInstance();
    public final Map<Long, NoticeMetadata> groupsById = new HashMap<>();
    /**
     * Starts true so the first bind of the last row may request more.
     */
    public boolean hasMore = true;
    public long latestGroupId;
    /**
     * Passed to the error display shown by showErrorMessage.
     */
    public final View.OnClickListener externalClickListener;

    public final Consumer<NoticesResponse> loadSuccessConsumer = new Consumer<NoticesResponse>() {
        @Override
        public void accept(NoticesResponse response) {
            Collection<NoticeMetadata> groups = response.getNotices();
            int addedCount = 0;
            for(NoticeMetadata group:groups) {
                final long groupId = group.getId();
                // Ids already listed are skipped, so a larger page that repeats earlier notices
                // adds only the new ones.
                if (groupIds.contains(groupId)) {
                    continue;
                }
                groupIds.add(groupId);
                NoticeItemAdapter.this.groupsById.put(group.getId(), group);
                addedCount++;
            }

            // A page with no new groups ends paging; any page adding a group keeps it going, even
            // if it holds fewer items than asked for.
            NoticeItemAdapter.this.hasMore = addedCount > 0;

            if(NoticeItemAdapter.this.latestGroupId!=response.getTotalCount()) {
                NoticeItemAdapter.this.latestGroupId = response.getTotalCount();
            }

            notifyDataSetChanged();
        }
    };

    public final Consumer<Throwable> loadErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) {
            // The message is built from the throwable's cause rather than the throwable itself.
            showErrorMessage(YMKNetworkAPI.getErrorMessage(throwable.getCause()));
        }
    };

    public final View.OnClickListener actionClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The tag holds the group position written in getChildView, which maps the button back
            // to its notice.
            Integer groupPosition = (Integer)view.getTag();
            NoticeMetadata group = (NoticeMetadata)getGroup(groupPosition);
            String actionUrl = group.getActionUrl();

            final long groupId=group.getId();
            new NoticeItemUrlClickEvent(groupId).send();

            try {
                // The action is started from the Notice activity registered in Globals; any
                // Throwable is logged and passed to handleDeeplinkError with this adapter's
                // activity.
                ActionUrlHelper.startActivityByActionUrl(actionUrl, Globals.getInstance().getActivity(Globals.ActivityType.Notice), new Intent(), false);
            }
            catch (Throwable e) {
                Log.debugWithThrowable("NoticeItemAdapter", "ActionUrlHelper.startActivityByActionUrl failed", e);
                ActionUrlHelper.handleDeeplinkError(activity, e, null);
            }
        }
    };

    public NoticeItemAdapter(BaseFragmentActivity activity, View.OnClickListener externalClickListener) {
        this.activity = activity;
        this.externalClickListener = externalClickListener;
        // Loading begins during construction and registers with the activity's disposables, so the
        // activity must be ready to accept them.
        loadNotices();
    }

    @Override
    public Object getChild(int groupPosition, int childPos) {
        // The child is the group's own notice, matching the single child per group.
        return getGroup(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPos) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPos, boolean isLastChild, View view, ViewGroup viewGroup) {
        final NoticeMetadata group = (NoticeMetadata)getChild(groupPosition, childPos);
        NoticeChildView cv;
        // The action listener is attached only when the view is created; a recycled view keeps the
        // one it already has.
        if (view == null) {
            cv = new NoticeChildView(activity);
            cv.setActionOnclickListener(this.actionClickListener);
        } else {
            cv = (NoticeChildView) view;
        }
        // The tag is rewritten on every bind, so a recycled view reports its current position on
        // click.
        cv.setTag(groupPosition);
        cv.setFeatureDescription(group.getFeatureDescription());
        cv.setActionName(group.getActionName());
        cv.setActionVisible(true);
        return cv;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPos) {
        // getGroupId throws for positions outside groupIds, and null is returned when the id has
        // no notice in groupsById.
        long groupId=getGroupId(groupPos);
        if(this.groupsById.containsKey(groupId)) {
            return this.groupsById.get(groupId);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return this.groupIds.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return this.groupIds.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final NoticeMetadata group = (NoticeMetadata) getGroup(groupPosition);
        final long groupId=getGroupId(groupPosition);
        NoticeGridItemView gv;
        if (view == null) {
            gv = new NoticeGridItemView(activity);
        } else {
            gv = (NoticeGridItemView) view;
        }
        gv.setTag(groupPosition);
        // The icon shows only for ids above the last seen NoticeView id; for example, with a last
        // seen id of 40, notice 42 shows it and notice 40 does not.
        gv.setNewIconVisibility(groupId>networkManager.getNewBadgeState().getLastSeenId(NewBadgeState.BadgeViewType.NoticeView) ? View.VISIBLE : View.INVISIBLE);
        // When no notice is found, the feature and date are not set, so a recycled view keeps its
        // earlier text.
        if (group != null) {
            gv.setFeature(group.getFeature());
            gv.setDate(group.getDate().toString());
        }
        if(this.hasMore) {
            // For example, with 10 groups the row at position 9 counts as the last one.
            boolean isLast = (groupPosition >= getGroupCount() - 1);
            // Load the next page once the last group is shown
            if (isLast && lastRequestedCount != getGroupCount()) {
                // With 10 groups, this stores 10, and createLoadRequest asks for 11; redrawing row
                // 9 while the count is still 10 starts nothing more.
                lastRequestedCount = getGroupCount();
                // The request is held until the activity condition allows it, returns on the main
                // thread and is disposed with the activity.
                this.activity.addDisposable(createLoadRequest()
                        .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(activity)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                // Runs after success and after error alike, so the waiting cursor
                                // is hidden in both cases.
                                ensureNoticeShown();
                            }
                        }).subscribe(loadSuccessConsumer, loadErrorConsumer));
            }
        }
        if(isExpanded) {
            gv.showArrowUp();
        }
        else {
            gv.showArrowDown();
        }
        return gv;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; the action is reached only through the button listener set
        // in getChildView.
        return false;
    }

    public final void ensureNoticeShown() {
        // Hides the cursor only if it is still shown, so the repeated calls from each load's
        // doFinally are harmless.
        if(!NoticeActivityHelper.isWaitingCursorHidden(Globals.ActivityType.Notice)) {
            NoticeActivityHelper.hideWaitingCursor(Globals.ActivityType.Notice);
        }
    }

    public final void showErrorMessage(String errorMessage) {
        // Groups are cleared before the error is shown, so the list empties behind the message.
        clearGroups();
        NoticeActivityHelper.showErrorMessage(Globals.ActivityType.Notice, this.externalClickListener, errorMessage);
    }

    /**
     * Shows the waiting cursor, completes the status task (BannerTask), then requests the first page. The
     * request is tied to the activity's disposables and hang-up condition.
     */
    public final void loadNotices() {
        // The cursor is shown before the chain starts so that the doFinally step below can hide it
        // on either outcome.
        showWaitingCursor();
        this.activity.addDisposable(new Factory.BannerTask()
                .withLifecycleActivity(this.activity)
                .build()
        .flatMap(new Function<DbProvider, SingleSource<NoticesResponse>>() {
            @Override
            public SingleSource<NoticesResponse> apply(@NonNull DbProvider dbProvider) {
                // The DbProvider from the BannerTask is not used; the BannerTask only has to
                // finish before the notices request starts.
                return createLoadRequest();
            }
        })
        .compose(RxHangUpSingle.hangUp(ConditionalGuards.activityCondition(activity)))
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally(new Action() {
            @Override
            public void run() {
                ensureNoticeShown();
            }
        })
        .subscribe(loadSuccessConsumer, loadErrorConsumer));

    }

    public final Single<NoticesResponse> createLoadRequest() {
        // Each request asks for one more than the number already loaded, for example 11 when 10
        // are present. Only ids not yet in groupIds are appended from successful results, so
        // overlapping ids are listed once.
        int requestCount=this.groupIds.size()+1;
        return new Factory.NoticesTask(new Date(0), requestCount)
                .withLifecycleActivity(NoticeItemAdapter.this.activity)
                .build();
    }

    public void clearGroups() {
        // Only the ordered ids are cleared; this sets the group count to zero, while groupsById
        // keeps its entries.
        this.groupIds.clear();
        notifyDataSetChanged();
    }

    public final void showWaitingCursor() {
        NoticeActivityHelper.showWaitingCursor(Globals.ActivityType.Notice, com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.noticeWaitingCursorContainer);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        final long groupId = this.getGroupId(groupPosition);
        // The event uses the id of the notice stored under this group's id.
        NoticeMetadata group = this.groupsById.get(groupId);
        if(group!=null) {
            final long featureId=group.getId();
            new NoticeItemClickEvent(featureId).send();
        }
    }
}
