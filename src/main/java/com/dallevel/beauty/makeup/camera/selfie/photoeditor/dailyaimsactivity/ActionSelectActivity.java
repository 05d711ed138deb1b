/*
 * Lets the user act on a redirect URL by picking a photo from the library or by taking one, then
 * closes itself with a fade. The URL and an earlier intent arrive as extras, and the click
 * listeners capture both and hand them to ActionUrlHelper. A one-time layout listener places the
 * chooser bubble next to a target rectangle read from the URL's query parameters, or at screen
 * center when that rectangle can't be read. Tapping either button or the area outside the bubble
 * finishes the activity.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ColorResolver;

import java.util.List;

public class ActionSelectActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionselect);

        final Intent rootIntent = this.getIntent();
        // Both extras are read once here, and the listeners below capture these final locals.
        final String redirectUrl = rootIntent.getStringExtra("RedirectUrl");
        final Intent oldIntent = rootIntent.getParcelableExtra("OldIntent");

        View btnPhotoLibrary = findViewById(R.id.itemPhotoLibrary);
        if (btnPhotoLibrary != null) {
            btnPhotoLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri actionUri = Uri.parse(redirectUrl);
                        List<String> uriSegments = actionUri.getPathSegments();
                        // When the first path segment equals the tryMakeupCollection string, a
                        // collection opens in "Edit" mode, and any other path goes to the photo
                        // library. The emptiness check keeps get(0) from throwing on a URL with no
                        // path.
                        if (!CollectionUtils.isCollectionEmpty(uriSegments) && getString(R.string.tryMakeupCollection).equals(uriSegments.get(0))) {
                            ActionUrlHelper.openCollection(ActionSelectActivity.this, actionUri, "Edit", oldIntent);
                        } else {
                            ActionUrlHelper.openPhotoLibrary(ActionSelectActivity.this, actionUri, oldIntent);
                        }
                    } catch (Throwable e) {
                        // Failures are only logged. The finally block still closes the chooser, so
                        // a tap never leaves it on screen.
                        Log.e("ActionSelectActivity", "", e);
                    } finally {
                        closeWithFade();
                    }
                }
            });
        }

        View btnTakePhoto = findViewById(R.id.itemTakePhoto);
        if (btnTakePhoto != null) {
            btnTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri actionUri = Uri.parse(redirectUrl);
                        List<String> uriSegments = actionUri.getPathSegments();
                        // This uses the same routing as the library button, except that a
                        // collection opens in "Live" mode and any other URL opens the camera.
                        if (!CollectionUtils.isCollectionEmpty(uriSegments) && getString(R.string.tryMakeupCollection).equals(uriSegments.get(0))) {
                            ActionUrlHelper.openCollection(ActionSelectActivity.this, actionUri, "Live", oldIntent);
                        } else {
                            ActionUrlHelper.openTakePhoto(ActionSelectActivity.this, actionUri, oldIntent);
                        }
                    } catch (Throwable e) {
                        Log.e("ActionSelectActivity", "", e);
                    } finally {
                        closeWithFade();
                    }
                }
            });
        }

        View wrapPhoto = findViewById(R.id.item_wrap_photo);
        if (wrapPhoto != null) {
            final View finalWrapPhoto = wrapPhoto;
            wrapPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener runs after layout, so getWidth and getHeight hold real sizes
                    // rather than 0. Removing it first limits the placement to one run, even if
                    // setX and setY cause another layout pass.
                    finalWrapPhoto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    try {
                        Uri actionUri = Uri.parse(redirectUrl);
                        // All four query parameters must be present and numeric. A missing or
                        // non-numeric one throws and drops to the centered fallback below.
                        int positionX = Integer.parseInt(NonNullChecks.checkNotNull(actionUri.getQueryParameter("_tryItPositionX")));
                        int positionY = Integer.parseInt(NonNullChecks.checkNotNull(actionUri.getQueryParameter("_tryItPositionY")));
                        int width = Integer.parseInt(NonNullChecks.checkNotNull(actionUri.getQueryParameter("_tryItWidth")));
                        int height = Integer.parseInt(NonNullChecks.checkNotNull(actionUri.getQueryParameter("_tryItHeight")));
                        // The bubble is centered horizontally over the target and placed above it
                        // with a t2dp gap. For example, positionX 100, width 200 and bubble width
                        // 160 give x = 100 + 100 - 80 = 120. positionY 300 and bubble height 120
                        // give y = 180 minus the gap.
                        int x = positionX + width / 2 - finalWrapPhoto.getWidth() / 2;
                        int y = positionY - finalWrapPhoto.getHeight() - ColorResolver.getDimensionPx(R.dimen.t2dp);
                        // A negative y means the bubble would stick out above the top. In that
                        // case it is flipped below the target with the rotated background, keeping
                        // the same x.
                        if (y >= 0) {
                            finalWrapPhoto.setX(x);
                            finalWrapPhoto.setY(y);
                        } else {
                            finalWrapPhoto.setBackgroundResource(R.drawable.bg_actionselect_rotate);
                            finalWrapPhoto.setX(x);
                            finalWrapPhoto.setY(positionY + height + ColorResolver.getDimensionPx(R.dimen.t2dp));
                        }
                    } catch (Exception ignore) {
                        // Fallback: the bubble is centered on the display. A 1080x1920 display and
                        // a 400x300 bubble give x = 340 and y = 810.
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        finalWrapPhoto.setBackgroundResource(R.drawable.bg_actionselect);
                        finalWrapPhoto.setX((dm.widthPixels - finalWrapPhoto.getWidth()) / 2);
                        finalWrapPhoto.setY((dm.heightPixels - finalWrapPhoto.getHeight()) / 2);
                    }
                }
            });


        }

        // The area around the bubble acts as a dismiss target.
        View itemOutside = findViewById(R.id.itemOutside);
        if (itemOutside != null) {
            itemOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithFade();
                }
            });
        }
    }

    /**
     * Finishes with no enter animation and a quick fade-out. overridePendingTransition has to come
     * right after finish to apply to this exit.
     */
    private void closeWithFade() {
        finish();
        overridePendingTransition(0, R.anim.fade_out_faster);
    }
}
