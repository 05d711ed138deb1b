/*
 * Controls an optional more button inside a panel view. It finds the button and its new-item
 * badge, and shows the badge when NoticeActivityHelper reports new items for the mode's category.
 * The first click hides the badge. Every method tolerates a layout without the button and does
 * nothing in that case.
 */
package com.torletro.youcammakeup.unit;

import android.view.View;

import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;

import app.galtara.NoticeActivityHelper;

public class MoreButtonController {
    public final View moreButton;
    public View newIconView;
    public boolean showNewIcon;
    public View.OnClickListener clickListener;

    /**
     * The click handler reads clickListener when the click happens, so setClickListener also works
     * when called after construction.
     */
    public MoreButtonController(View view, BeautyMode beautyMode) {
        moreButton = view.findViewById(R.id.moreButtonView);
        if (moreButton != null) {
            newIconView = moreButton.findViewById(R.id.panel_beautify_template_new_icon);
            loadNewIconFlag(beautyMode);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    // Clears only this controller's flag; nothing here changes what hasNewItem
                    // reports later.
                    showNewIcon = false;
                    refreshNewIcon();
                }
            });
        }
    }

    public void disable() {
        if (moreButton != null) {
            moreButton.setEnabled(false);
            // Half alpha gives the disabled look, and enable() restores full opacity.
            moreButton.setAlpha(0.5f);
        }
    }

    public void enable() {
        if (moreButton != null) {
            moreButton.setEnabled(true);
            moreButton.setAlpha(1f);
        }
    }

    public final void loadNewIconFlag(BeautyMode beautyMode) {
        int category = CategoryType.fromBeautyMode(beautyMode).categoryId;
        showNewIcon = NoticeActivityHelper.hasNewItem("MakeupCategory", category);
        refreshNewIcon();
    }

    public final void refreshNewIcon() {
        if (newIconView != null) {
            // INVISIBLE keeps the badge's layout space, so the button does not shift when the
            // badge is hidden.
            newIconView.setVisibility(showNewIcon ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setVisibility(int visibility) {
        if (moreButton != null) {
            moreButton.setVisibility(visibility);
        }
    }
}
