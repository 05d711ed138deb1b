/*
 * A list adapter that shows the apps an image or video can be shared to and starts a share when
 * one is picked. The constructor picks an image or video provider from the mime type, then loads
 * the targets on a background executor; when that future completes, the callback stores the list
 * and refreshes the rows. shareAt looks up the chosen target, sends installed Instagram targets
 * through a warning dialog that then calls shareToTarget, and shares others directly. The future
 * of the latest share is kept so cancelPending can cancel it.
 */
package share;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareActionType;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareTarget;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;

import app.ui.DialogUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import futures.FutureUtils;
import futures.TaskCallback;

import w.dialogs.AlertDialog.ThemedBuilder;

public class ShareAdapter extends BaseAdapter {

    /**
     * Created once when the class loads and shared by every adapter in the process.
     */
    public static final UUID sessionId = UUID.randomUUID();
    public final Activity activity;
    public final ShareActionProvider provider;
    /**
     * Only the latest share future is held; each new share replaces it.
     */
    public Future pendingTask;
    public List<ShareTarget> shareItems;

    public ShareAdapter(Activity activity, String mime) {
        super();
        this.activity = activity;
        // Any other mime, including null, selects the video provider.
        if ("image/*".equals(mime)) {
            this.provider = new ShareActionProvider.ImageShareProvider(activity);
        } else {
            this.provider = new ShareActionProvider.VideoShareProvider(activity);
        }
        // Runs last, so provider is assigned before the background load reads it.
        loadItems();
    }

    public void cancelPending(boolean mayInterruptIfRunning) {
        if (pendingTask != null) {
            pendingTask.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Replaces the list and notifies, so the list view asks again for the count and the rows.
     */
    public final FutureCallback<List<ShareTarget>> loadCallback = new TaskCallback<List<ShareTarget>>() {

        @Override
        public void onSuccess(List<ShareTarget> result) {
            shareItems = result;
            notifyDataSetChanged();
        }
    };

    @Override
    public int getCount() {
        // The count is 0 until loadCallback stores a result.
        return shareItems != null ? shareItems.size() : 0;
    }

    @Override
    public ShareTarget getItem(int position) {
        return shareItems != null ? shareItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareTarget item = getItem(position);
        Drawable icon = item.getIcon();
        CharSequence label = item.getTitle();
        // Recycled rows are reused; a new ShareItemView is made only when none is passed in.
        if (convertView == null) {
            convertView = new ShareItemView(activity);
        }
        ImageView imageView = convertView.findViewById(R.id.shareItemIcon);
        TextView textView = convertView.findViewById(R.id.shareItemLabel);
        View divider = convertView.findViewById(R.id.shareItemDivider);
        imageView.setImageDrawable(icon);
        textView.setText(label);
        // The divider is hidden on the last row: with three items, rows 0 and 1 show it and row 2
        // does not.
        divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public void shareAt(int position, List<Uri> targets) {
        // Does nothing until the list has loaded.
        if (shareItems == null) {
            return;
        }

        ShareTarget item = shareItems.get(position);

        if (item.isInstalled()) {
            // Installed Instagram targets show the warning dialog first, which then shares through
            // shareToTarget.
            if (item.isType(ShareActionType.INSTAGRAM)) {
                showInstagramWarning(item, targets);
            } else {
                pendingTask = item.share(provider, targets);
            }
        } else {
            // Targets that are not installed only get a toast.
            ToastUtils.showToastResIdDefaultGravity(R.string.app_uninstall);
        }
    }

    public final void shareToTarget(List<Uri> targets, ShareTarget target) {
        // An empty list leaves nothing to share.
        if (CollectionUtils.isCollectionEmpty(targets)) {
            return;
        }
        // Unlike shareAt, this skips the Instagram check, so the dialog's follow-up does not open
        // the dialog again.
        if (target.isInstalled()) {
            pendingTask = target.share(provider, targets);
        } else {
            ToastUtils.showToastResIdDefaultGravity(R.string.app_uninstall);
        }
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public final ListenableFuture<List<ShareTarget>> createItemsFuture() {
        final SettableFuture<List<ShareTarget>> future = SettableFuture.create();

        // The callable fills the settable future with the same list it returns, and callers
        // receive that settable future.
        ListenableFutureTask<List<ShareTarget>> loadItemsTask = ListenableFutureTask.create(new Callable<List<ShareTarget>>() {

            @Override
            public List<ShareTarget> call() {
                List<ShareTarget> result = provider.getShareTargets(1, provider.getPackageNames());
                future.set(result);
                return result;
            }
        });
        // The serial executor runs queued tasks one at a time, so this waits for any tasks queued
        // on it earlier.
        AsyncTask.SERIAL_EXECUTOR.execute(loadItemsTask);

        return future;
    }

    public void loadItems() {
        ListenableFuture<List<ShareTarget>> future = createItemsFuture();

        // The result reaches loadCallback; the future itself is not kept.
        FutureUtils.addCallback(future, loadCallback);
    }

    public final void showInstagramWarning(final ShareTarget target, final List<Uri> targets) {
        final ThemedBuilder builder = new ThemedBuilder(activity);
        // One extra character built from a code point is added to the title; the OK button only
        // dismisses.
        builder.setTitle(ResourceUtils.getString(R.string.ig_dialog_title) + new String(Character.toChars(0x2764)))
                .setMessage(R.string.ig_dialog_description)
                .setButtonRes(DialogInterface.BUTTON_POSITIVE, R.string.bc_dialog_button_ok, (dialog, which) -> dismissDialog(dialog, which))
                .setButtonColor(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getColor(R.color.bc_color_app_main_dark_style));
        // The tag string is shown for copying, and the last argument is the callback that shares
        // to the target.
        DialogUtils.showCopyableDialog(builder, ResourceUtils.getString(R.string.ig_hash_tag), 0, () -> shareToTarget(targets, target));
    }
}
