/*
 * Popup activity that asks whether to continue a deep link with the photo library or the camera.
 * The link arrives in the "RedirectUrl" extra, together with an "OldIntent" that is handed on.
 * Both buttons route by the link's first path segment to ActionUrlHelper, using mode "Edit" or
 * "Live", and the screen closes afterwards even if routing failed. After the first layout the
 * popup is placed next to the tapped area described by the link's query parameters, or centered
 * when those are unusable. Tapping outside closes the screen.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;

import validation.Preconditions2;

import java.util.List;

public class ActionSelectActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionselect);
        Intent intent = getIntent();
        // Both values are final so the click and layout listeners below can capture them.
        final String redirectUrl = intent.getStringExtra("RedirectUrl");
        final Intent oldIntent = intent.getParcelableExtra("OldIntent");

        View itemPhotoLibrary = findViewById(R.id.itemPhotoLibrary);
        // Each view is null-checked, so a layout missing any item simply leaves out that behavior.
        if(itemPhotoLibrary != null)
        {
            itemPhotoLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri uri = Uri.parse(redirectUrl);
                        List<String> pathSegments = uri.getPathSegments();
                        // Routing compares the first path segment with string resources: tryEffect
                        // opens edit-mode handling, tryMakeupCollection opens a collection look,
                        // and anything else, including an empty path, falls through to
                        // openLookByGuid.
                        if (!CollectionUtils.isCollectionEmpty(pathSegments) && getString(R.string.tryEffect).equals(pathSegments.get(0))) {
                            ActionUrlHelper.handleEditModeLook(ActionSelectActivity.this, uri, "Edit", oldIntent);
                        } else if (!CollectionUtils.isCollectionEmpty(pathSegments) && getString(R.string.tryMakeupCollection).equals(pathSegments.get(0))) {
                            uri.getQueryParameter("guid");
                            ActionUrlHelper.openLookFromCollection(ActionSelectActivity.this, uri, "Edit", oldIntent);
                        }else {
                            // For the a_trylooks segment, the "Guid" query value (capital G) is
                            // stored as the selected guid, with "" when it is absent, before the
                            // generic open call.
                            if (!CollectionUtils.isCollectionEmpty(pathSegments) && getString(R.string.a_trylooks).equals(pathSegments.get(0))) {
                                String guid = uri.getQueryParameter("Guid");
                                PelneVelRepository.setSelectedGuid(StringUtils.isNullOrEmpty(guid) ? "" : guid);
                            }
                            ActionUrlHelper.openLookByGuid(ActionSelectActivity.this, uri, oldIntent);
                        }
                    } catch(Throwable e) {
                        Log.e("ActionSelectActivity", "", e);
                    } finally {
                        // Finishing in finally closes the popup whether routing succeeded or
                        // threw, so the user is never left on this screen.
                        finishSelf(ActionSelectActivity.this);
                    }
                }
            });
        }

        View itemTakePhoto = findViewById(R.id.itemTakePhoto);
        if(itemTakePhoto != null)
        {
            itemTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri uri = Uri.parse(redirectUrl);
                        List<String> pathSegments = uri.getPathSegments();
                        // Same routing as the photo library button, but with mode "Live", and the
                        // fallback opens the look through openLookWithFilter.
                        if (!CollectionUtils.isCollectionEmpty(pathSegments) && getString(R.string.tryEffect).equals(pathSegments.get(0))) {
                            ActionUrlHelper.handleEditModeLook(ActionSelectActivity.this, uri, "Live", oldIntent);
                        } else if (!CollectionUtils.isCollectionEmpty(pathSegments) && getString(R.string.tryMakeupCollection).equals(pathSegments.get(0))) {
                            ActionUrlHelper.openLookFromCollection(ActionSelectActivity.this, uri, "Live", oldIntent);
                        } else {
                            if (!CollectionUtils.isCollectionEmpty(pathSegments) && getString(R.string.a_trylooks).equals(pathSegments.get(0))) {
                                String guid = uri.getQueryParameter("Guid");
                                PelneVelRepository.setSelectedGuid(StringUtils.isNullOrEmpty(guid) ? "" : guid);
                            }
                            ActionUrlHelper.openLookWithFilter(ActionSelectActivity.this, uri, oldIntent);
                        }
                    } catch(Throwable e) {
                        Log.e("ActionSelectActivity", "", e);
                    } finally {
                        finishSelf(ActionSelectActivity.this);
                    }
                }
            });
        }

        final View wrapPhotoView = findViewById(R.id.item_wrap_photo);
        if(wrapPhotoView != null)
        {
            wrapPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the positioning runs only once;
                    // otherwise every later layout pass would move the popup again.
                    wrapPhotoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    try {
                        Uri uri = Uri.parse(redirectUrl);
                        // If any of the four parameters is missing or not an integer, an exception
                        // is thrown and the catch below centers the popup instead.
                        int positionX = Integer.parseInt(Preconditions2.checkNotEmpty(uri.getQueryParameter("_tryItPositionX")));
                        int positionY = Integer.parseInt(Preconditions2.checkNotEmpty(uri.getQueryParameter("_tryItPositionY")));
                        int width = Integer.parseInt(Preconditions2.checkNotEmpty(uri.getQueryParameter("_tryItWidth")));
                        int height = Integer.parseInt(Preconditions2.checkNotEmpty(uri.getQueryParameter("_tryItHeight")));

                        // Centers the popup horizontally on the tapped area; for example x=100,
                        // width=200 and popup width 300 give 100+100-150=50.
                        positionX = positionX + width / 2 - wrapPhotoView.getWidth() / 2;
                        // The candidate top edge sits the popup above the area with a t2dp gap;
                        // for example y=500 and popup height 200 give 300 minus that gap.
                        int aboveY = positionY - wrapPhotoView.getHeight() - ResourceUtils.getDimensionPixels(R.dimen.t2dp);
                        // If the popup fits above the area it goes there. Otherwise it goes below,
                        // with the rotated background drawable.
                        if (aboveY >= 0) {
                            wrapPhotoView.setX(positionX);
                            wrapPhotoView.setY(aboveY);
                        } else {
                            wrapPhotoView.setBackgroundResource(R.drawable.bg_actionselect_rotate);
                            wrapPhotoView.setX(positionX);
                            wrapPhotoView.setY(positionY + height + ResourceUtils.getDimensionPixels(R.dimen.t2dp));
                        }
                    } catch (Exception e)
                    {
                        // Fallback: center the popup in the display using its measured size and
                        // reset the background to the normal drawable.
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        wrapPhotoView.setBackgroundResource(R.drawable.bg_actionselect);
                        wrapPhotoView.setX((metrics.widthPixels - wrapPhotoView.getWidth()) / 2.0F);
                        wrapPhotoView.setY((metrics.heightPixels - wrapPhotoView.getHeight()) / 2.0F);
                    }
                }
            });
        }

        final View outside = findViewById(R.id.itemOutside);
        if (outside != null) {
            outside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSelf(ActionSelectActivity.this);
                }
            });
        }
    }

    /**
     * Static helper so the anonymous listeners can close the activity with the fade-out animation.
     */
    public static void finishSelf(ActionSelectActivity act)
    {
        act.finishWithAnimation();
    }

    public final void finishWithAnimation()
    {
        finish();
        // Must follow finish(): 0 means no enter animation for the screen underneath, and this
        // screen fades out quickly.
        overridePendingTransition(0, R.anim.fade_out_faster);
    }
}
