package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.BaseFragmentActivity;

/**
 * The page of one Beauty Circle post: the intent names the post by "PostId" (a long) and its link as data; the top
 * panel with the back button shows when "ShowTopPanel" is set. The post's content is served by the Beauty Circle
 * server, which is not part of this program.
 */
public class PostActivity extends BaseFragmentActivity {

    /** The post this page shows; -1 when the intent names none. */
    protected long postId = -1;

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.bc_activity_post;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        Intent intent = getIntent();
        postId = intent.getLongExtra("PostId", -1);
        View backButton = findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setVisibility(intent.getBooleanExtra("ShowTopPanel", false) ? View.VISIBLE : View.GONE);
            backButton.setOnClickListener(v -> handleBackPressed());
        }
    }

    /** Closes the page; subclasses first close what they show above it. */
    protected boolean handleBackPressed() {
        finish();
        return true;
    }

    @Override
    public void handleBackPress() {
        if (!tryLockBack()) {
            handleBackPressed();
        }
    }
}
