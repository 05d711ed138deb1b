/*
 * Lets the user title, categorize and tag the current makeup look, then hand it to the
 * post-sharing screen. onCreate builds the UI only when the image session is ready; otherwise it
 * sends the user to the launcher. A category list is fetched at startup, and the tag list is
 * refreshed from the tag editor's result. Pressing share checks the title, network and applied
 * effects, gets an account token, renders the look image and uploads it if needed, then starts the
 * share-in screen. The progress overlay, the share button's clickability and the single pending
 * request in uploadTask are kept in step by showProgress and hideProgress.
 */
package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.controller.adapter.TagAdapters;
import com.torletro.beautycircle.controller.clflurry.BC_CreatePost_From_UsageEvent;
import com.torletro.beautycircle.controller.clflurry.CreatePostEvent;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.LookType;
import com.torletro.beautycircle.model.network.LookTypeApi;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKShareLooksEvent;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter;
import com.torletro.youcammakeup.ImageStateCenter;
import com.torletro.youcammakeup.template.MyLookUtils;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.ActivityUnit;
import com.torletro.youcammakeup.unit.event.LookShare;
import com.pf.common.android.DismissGuard;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.ViewUtils;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AccessChecker;

import java.util.ArrayList;
import java.util.List;

import w.dialogs.AlertDialog;
import w.dialogs.OnBackPressedListener;

public class LookSharingActivity extends BaseFragmentActivity {
    private ListView categoryMenu;
    private View clickMask;
    private View arrowDown;
    private TextView categoryName;
    private View shareButton;
    /**
     * Look identifier from the "Guid" extra, passed on to the share task.
     */
    private String guid;
    private PanelDataCenter.LookType lookType = PanelDataCenter.LookType.NONE;
    /**
     * -1 when no "ContestID" extra was given; isContestMode tests against this value.
     */
    private long contestId;
    private String contestTitle;
    private String contestDescription;
    /**
     * Set once the share-in screen has been started, so that onStart closes this screen when the
     * user comes back.
     */
    private boolean shared;
    /**
     * Blocks a second share-in launch while one is pending; cleared when the 48166 request
     * returns.
     */
    private boolean shareInProgress;
    private EditText aboutEdit;

    // progress view and the running request it cancels
    private ActivityUnit activityUnit;
    /**
     * Holds either the category list request or the look upload, whichever started last, so that
     * hideProgress can cancel it.
     */
    private PromisedTask<?, ?, ?> uploadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_look_sharing);
        // ensureSession returns true when it has already redirected and finished, so the views are
        // only wired when the session exists.
        if (!ensureSession()) {
            setupContent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The result is ignored here; if the session is gone, the activity has already been sent
        // to the launcher and finished.
        ensureSession();
        if (shared) {
            finish();
        }
    }

    private boolean ensureSession() {
        final boolean ok = ImageStateCenter.isSessionInitialized();
        if (!ok) {
            Log.e("LookSharingActivity", "Cake.isSessionInitialized() is false", new Throwable());

            // Go back to the launcher
            startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
            finish();
        }

        // Inverted on purpose: true means "redirected", not "session ok".
        return !ok;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tags come back only on a successful result carrying a "smartTags" list; a null list
        // leaves the current tags untouched.
        if (requestCode == 48169 && resultCode == RESULT_OK) {
            ArrayList<String> smartTags = data.getStringArrayListExtra("smartTags");
            if (smartTags != null) {
                setTags(smartTags);
            }
        } else if (requestCode == 48166) {
            // Reset for any result code, so that after returning from share-in the user can press
            // share again.
            shareInProgress = false;
        }
    }

    private ArrayList<String> tags = new ArrayList<>();
    private RecyclerView tagsMenu;

    private void setupContent() {
        YMKShareLooksEvent.setTitleEdited(false);
        new YMKShareLooksEvent(YMKShareLooksEvent.Operation.SHOW.getValue()).send();

        guid = getIntent().getStringExtra("Guid");
        if (getIntent().hasExtra("LOOK_TYPE")) {
            lookType = PanelDataCenter.LookType.fromName(getIntent().getStringExtra("LOOK_TYPE"));
        }

        contestId = getIntent().getLongExtra("ContestID", -1);
        contestTitle = getIntent().getStringExtra("ContestTitle");
        contestDescription = getIntent().getStringExtra("ContestDescription");
        // Contest mode swaps the header texts and, when look upload is disabled, hides the
        // category picker, because no category is sent without an uploaded look.
        if (isContestMode()) {
            ((TextView) findViewById(R.id.share_your_look)).setText(R.string.contest_submission);
            ((TextView) findViewById(R.id.descriptionText)).setText(R.string.share_to_beauty_circle_look_contest);

            if (LookShare.isLookUploadDisabled()) {
                findViewById(R.id.look_category).setVisibility(View.GONE);
            }
        }

        loadThumbnail();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The applied effects are listed read-only by disabling the adapter before it fills the
        // details layout.
        final DetailAdapter savedAdapter = new DetailAdapter(this, ImageStateCenter.getCurrent());
        savedAdapter.setEnabled(false);
        MyLookUtils.fillDetails(savedAdapter, (ViewGroup) findViewById(R.id.details_layout));

        shareButton = findViewById(R.id.share_to);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Progress is shown before validation, so each early return below must hide it
                // again to re-enable the share button.
                showProgress();
                if (aboutEdit.getText().toString().isEmpty()) {
                    new AlertDialog.AlertDialogBuilder(LookSharingActivity.this).useDefaultStyle().setMessage(R.string.save_my_look_empty_name_warning).setPositiveButton(R.string.dialog_Ok, null).show();
                    hideProgress();
                    return;
                }

                if (!YMKNetworkAPI.isNetworkAvailable()) {
                    new AlertDialog.AlertDialogBuilder(LookSharingActivity.this).useDefaultStyle().setMessage(R.string.network_not_available).setPositiveButton(R.string.dialog_Ok, null).show();
                    hideProgress();
                    return;
                }

                // A look with no applied effects cannot be posted; the user gets the generic
                // failure message.
                if (ImageStateCenter.getCurrent().getAppliedEffects().isEmpty()) {
                    new AlertDialog.AlertDialogBuilder(LookSharingActivity.this).useDefaultStyle().setMessage(R.string.post_unsuccessdul_please_try_again).setPositiveButton(R.string.dialog_Ok, null).show();
                    hideProgress();
                    return;
                }
                new YMKShareLooksEvent(YMKShareLooksEvent.Operation.SHARE.getValue(), categoryName.getText().toString(), tags.size()).send();

                // When the dialog guard is dismissed it releases itself and hides progress, so a
                // dismissed flow does not leave the button disabled.
                new DismissGuard(LookSharingActivity.this) {
                    @Override
                    protected void onDismiss() {
                        release();
                        hideProgress();
                    }
                };

                CreatePostEvent.referrer = "create_post_ymk";

                // The token callback drives the rest: failure or cancel hides progress, and
                // success renders and shares the look.
                AccountManager.getAccountToken(LookSharingActivity.this, ColorResolver.getString(R.string.bc_promote_register_title_upload_look), new ShareLookTask(LookSharingActivity.this, guid, lookType));
            }

            class ShareLookTask extends LookShare.BaseShareTask {
                /**
                 * Captured when the task is built; checked before starting an upload and again
                 * after it, so that callbacks do not touch a finished activity.
                 */
                private final ActivityUtils.Guard guard = AccessChecker.forActivity(activity);

                ShareLookTask(Activity activity, String guid, PanelDataCenter.LookType lookType) {
                    super(activity, guid, lookType);
                }

                @Override
                public void onTokenFailed() {
                    Log.d("LookSharingActivity", "Get AccountToken Fail");
                    hideProgress();
                }

                @Override
                public void onTokenCanceled() {
                    Log.debug("LookSharingActivity", "Get AccountToken Cancel");
                    hideProgress();
                }

                @Override
                public void onTokenReady() {
                    // The callback is wrapped with the guard, so nothing runs if the activity is
                    // gone by the time the image is ready.
                    Futures2.addCallback(MyLookUtils.getMyLookImage(clickMask, arrowDown, activity, ImageStateCenter.getCurrent()), AccessChecker.wrap(guard, new ResultCallback<MyLookUtils.MyLookImage>() {
                        @Override
                        public void onSuccess(MyLookUtils.MyLookImage myLookImage) {
                            ShareLookTask.this.myLookImage = myLookImage;
                            // In contest mode with upload disabled, the upload step is skipped and
                            // share gets no look URL, which produces a plain "NORMAL" post.
                            if (isContestMode() && LookShare.isLookUploadDisabled()) {
                                share(null);
                            } else {
                                uploadLook();
                            }
                        }

                        @Override
                        public void onFailure(final Throwable t) {
                            Log.e("LookSharingActivity", "getMyLookImage", t);
                            hideProgress();
                        }
                    }));
                }

                @Override
                protected void uploadLook() {
                    // Images already uploaded skip the network call; share then still builds a
                    // look post because isLookUploaded is true.
                    if (myLookImage.isLookUploaded()) {
                        share(null);
                        return;
                    }

                    final FileMetadata metadata = new FileMetadata();
                    final NetworkFile.UploadInfo uploadInfo = NetworkFile.prepareUpload(myLookImage.lookFile, metadata);
                    // A null upload info means the look file could not be prepared; that case, and
                    // a failed guard, end in hideProgress.
                    if (uploadInfo != null && guard.pass()) {
                        // Stored in uploadTask so that cancel or hideProgress can stop the upload
                        // in flight.
                        uploadTask = NetworkFile.uploadFile(accountToken, NetworkFile.FileType.LookEffect, uploadInfo).then(new PromisedTask<NetworkFile.UploadFileResult, Void, NetworkFile.UploadFileResult>() {
                            @Override
                            public NetworkFile.UploadFileResult process(NetworkFile.UploadFileResult result) {
                                // A null result stops the flow and hides progress. A failed guard
                                // stops the flow quietly.
                                if (result != null && guard.pass()) {
                                    share(result.originalUrl);
                                } else if (result == null) {
                                    hideProgress();
                                }
                                return result;
                            }

                            @Override
                            public void onErrorCode(int errorCode) {
                                super.onErrorCode(errorCode);
                                hideProgress();
                            }
                        });
                    } else {
                        hideProgress();
                    }
                }

                @Override
                protected void share(Uri extLookUrl) {
                    // Guards against the token callback and the upload result both reaching share,
                    // or a double tap, before the share-in screen returns.
                    if (shareInProgress) {
                        return;
                    }
                    shareInProgress = true;

                    ShareInActivity.ShareInParam param = new ShareInActivity.ShareInParam();
                    param.title = aboutEdit.getText().toString();
                    param.description = contestDescription;
                    param.imageUri = myLookImage.imageUri;
                    param.subImageUriList = new ArrayList<>();
                    param.postType = "NORMAL";
                    param.keywords = tags;
                    param.showCreatedPost = true;
                    // A look post needs either a fresh upload URL or an earlier upload. Example:
                    // extLookUrl null and not uploaded gives "NORMAL" with no sub images;
                    // otherwise the two sub images are attached and postType becomes "YMK_LOOK".
                    if (extLookUrl != null || myLookImage.isLookUploaded()) {
                        addSubImage(param, myLookImage.firstSubImage);
                        addSubImage(param, myLookImage.secondSubImage);
                        param.extLookUrl = toLookUrl(extLookUrl);
                        param.postType = "YMK_LOOK";
                        // The emptiness check avoids calling getSelected on an empty list, since
                        // the adapter is created even when the server returned no categories.
                        if (categoryAdapter != null && !CollectionUtils.isCollectionEmpty(categoryAdapter.categories)) {
                            param.lookTypeId = categoryAdapter.getSelected().id;
                        }
                    }
                    param.categoryType = "SELFIE";

                    if (isContestMode()) {
                        param.contestId = contestId;
                        // Records where the post came from for the create-post usage event.
                        BC_CreatePost_From_UsageEvent.from = "contest";
                    } else {
                        BC_CreatePost_From_UsageEvent.from = "result_page";
                    }
                    param.noResizeSubPost = true;
                    param.premLook = myLookImage.premiumLook;
                    Intents.startShareIn(LookSharingActivity.this, null, param);
                    // Set after starting share-in; onStart then finishes this activity when the
                    // user returns.
                    shared = true;
                }
            }
        });
        aboutEdit = (EditText) findViewById(R.id.about);
        aboutEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Per-listener flag: only the first focus change clears the field, which also wipes a
            // contest title set further below.
            private boolean cleared;

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Every focus change, gained or lost, marks the title as edited and sends an
                // event.
                YMKShareLooksEvent.setTitleEdited(true);
                new YMKShareLooksEvent(YMKShareLooksEvent.Operation.POST_TITLE.getValue()).send();

                if (!cleared) {
                    aboutEdit.getText().clear();
                    cleared = true;
                }

                // Losing focus hides the soft keyboard for this field's window; a missing input
                // service is skipped.
                if (view == aboutEdit && !hasFocus) {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (keyboard != null) {
                        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(contestTitle)) {
            aboutEdit.setText(contestTitle);
        }
        // arrowDown and clickMask must be assigned before hideCategoryMenu runs at the end of this
        // method and before any share press uses them.
        arrowDown = findViewById(R.id.arrow_down);
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YMKShareLooksEvent(YMKShareLooksEvent.Operation.CATEGORY.getValue()).send();
                showCategoryMenu();
            }
        });
        clickMask = findViewById(R.id.click_mask);
        clickMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCategoryMenu();
            }
        });
        categoryMenu = (ListView) findViewById(R.id.category_menu);
        categoryMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Updates both the shown name and the adapter's selection, so share reads the same
                // category the user sees.
                final Adapter adapter = categoryMenu.getAdapter();
                categoryName.setText(((LookType) adapter.getItem(i)).name);
                categoryAdapter.setSelectedIndex(i);
                hideCategoryMenu();
            }
        });
        tagsMenu = (RecyclerView) findViewById(R.id.post_tags_menu);
        // A single tap anywhere on the tag list opens the tag editor; the intercept still returns
        // the default, so child views keep their touch events.
        tagsMenu.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private final GestureDetector gestureDetector =
                    new GestureDetector(tagsMenu.getContext(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            openTagEditor();
                            return true;
                        }
                    });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return super.onInterceptTouchEvent(rv, e);
            }
        });

        findViewById(R.id.add_tag_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagEditor();
            }
        });

        // The menu starts hidden; initCategories then fills it asynchronously.
        hideCategoryMenu();
        initCategories();
    }

    /**
     * Disables the share button and shows a cancelable busy overlay where only the back view stays
     * touchable.
     */
    void showProgress() {
        shareButton.setClickable(false);
        activityUnit = (ActivityUnit) showBusyIndicator();
        activityUnit.setTouchableViews(ViewUtils.findViews(this, R.id.back));
        activityUnit.setCancelable(true);
        activityUnit.setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                // Back on the overlay is handed to the activity's own back handling; returning
                // false leaves the overlay's default handling in place.
                LookSharingActivity.this.onBackPressed();
                return false;
            }
        });
    }

    /**
     * Safe to call more than once: it re-enables the button, closes the overlay if one exists and
     * cancels the last stored request without interrupting it.
     */
    void hideProgress() {
        shareButton.setClickable(true);
        if (activityUnit != null) {
            activityUnit.close();
        }
        if (uploadTask != null) {
            uploadTask.cancel(false);
        }
    }

    @Override
    public void onCancel() {
        // When cancel is blocked, the overlay and the running request are left as they are.
        if (isCancelBlocked()) {
            return;
        }

        super.onCancel();
        hideProgress();
    }

    private void bindTagsAdapter() {
        TagAdapters.TagAdapter tagAdapter = new TagAdapters.TagAdapter(this, tags);
        tagsMenu.setAdapter(tagAdapter);
    }

    private boolean isContestMode() {
        // Only the default -1 means no contest; any other id, including 0, is contest mode.
        return contestId != -1;
    }

    /**
     * Shows the busy indicator while the thumbnail loads and hides it on success or failure.
     */
    private void loadThumbnail() {
        showBusyIndicator();
        final ActivityUtils.Guard guard = AccessChecker.forActivity(this);
        Futures2.addCallback(Stylist.getInstance().getLookThumbnail(), new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                ((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
                hideBusyIndicator();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("LookSharingActivity", "getMyLookThumbnail", t);
                hideBusyIndicator();
            }
        });
    }

    private PelneVelAdapter categoryAdapter;

    /**
     * The name is blanked until the category list arrives, and progress blocks sharing while the
     * request runs.
     */
    private void initCategories() {
        categoryName = (TextView) findViewById(R.id.category_name);
        categoryName.setText(null);
        showProgress();
        // Stored in uploadTask, so pressing back or cancel during loading cancels this request
        // through hideProgress.
        uploadTask = LookTypeApi.listLookTypes().then(new PromisedTask<NetworkCommon.BaseResult<LookType>, Void, NetworkCommon.BaseResult<LookType>>() {
            @Override
            public void onErrorCode(final int errorCode) {
                super.onErrorCode(errorCode);
                Log.d("LookSharingActivity", "initializeCategory::errorCode=" + errorCode);
                hideProgress();
            }

            @Override
            public NetworkCommon.BaseResult<LookType> process(NetworkCommon.BaseResult<LookType> result) {
                return result;
            }

            @Override
            public synchronized void onResult(NetworkCommon.BaseResult<LookType> result) {
                hideProgress();
                // The adapter is kept even for an empty result, but it is only attached and shown
                // when there is at least one category.
                categoryAdapter = new PelneVelAdapter(result.results);
                if (CollectionUtils.isCollectionEmpty(result.results)) {
                    return;
                }
                // The first category is the default selection. Example: results [A, B] give index
                // 0, so "A" is shown and sent unless the user picks B.
                categoryAdapter.setSelectedIndex(0);
                categoryMenu.setAdapter(categoryAdapter);
                categoryName.setText(categoryAdapter.getSelected().name);
            }
        });
    }

    /**
     * Shows the mask and menu and marks the arrow active.
     */
    private void showCategoryMenu() {
        clickMask.setVisibility(View.VISIBLE);
        categoryMenu.setVisibility(View.VISIBLE);
        arrowDown.setActivated(true);
        View view = findViewById(R.id.look_details);
        int[] location = new int[2];
        // Example: if look_details sits at y=420 in the window, the menu gets a 420 px top margin,
        // so it opens just below that view.
        view.getLocationInWindow(location);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryMenu.getLayoutParams();
        params.setMargins(0, location[1], 0, 0);
        categoryMenu.setLayoutParams(params);
    }

    private void hideCategoryMenu() {
        clickMask.setVisibility(View.GONE);
        categoryMenu.setVisibility(View.GONE);
        arrowDown.setActivated(false);
    }

    /**
     * Backs the category dropdown and remembers which position is selected; item ids are simply
     * positions.
     */
    private static final class PelneVelAdapter extends BaseAdapter {
        private final List<LookType> categories;
        private int selectedIndex;

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        public PelneVelAdapter(List<LookType> categories) {
            this.categories = categories;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        /**
         * Callers must make sure the list is not empty first, since this indexes categories
         * directly.
         */
        public LookType getSelected() {
            return getCategory(selectedIndex);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        public LookType getCategory(int index) {
            return categories.get(index);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycles the row view when the list passes one back and inflates a new one only when
            // none is given.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_item_share_look_category, viewGroup, false);
            }
            TextView categoryName = (TextView) view.findViewById(R.id.category_name);
            LookType category = getCategory(i);
            categoryName.setText(category.name);
            return view;
        }
    }

    private void setTags(ArrayList<String> smartTags) {
        // Replaces the list rather than editing it, so the adapter is rebuilt to show the new
        // list.
        tags = smartTags;
        bindTagsAdapter();
        // The "add tag" hint is shown only when no tags are set.
        findViewById(R.id.add_tag_hint).setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openTagEditor() {
        new YMKShareLooksEvent(YMKShareLooksEvent.Operation.ADD_TAGS.getValue()).send();
        // Passes the current tags so the editor starts from them; its result arrives in
        // onActivityResult.
        Intents.startEditTags(this, tags);
    }
}
