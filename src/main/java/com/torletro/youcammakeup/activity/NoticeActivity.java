package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;

import app.galtara.NoticeItemAdapter;

/**
 * The notice page (deep link "notice_page"): the server's notices, loaded by NoticeItemAdapter. The page registers
 * as Globals' Notice activity, which the adapter's waiting cursor and error message look up; the error message's
 * button loads the notices again.
 */
public class NoticeActivity extends BaseFragmentActivity {
    private NoticeItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        Globals.getInstance().setActivity(Globals.ActivityType.Notice, this);
        adapter = new NoticeItemAdapter(this, view -> adapter.loadNotices());
        ((ExpandableListView) findViewById(R.id.noticeList)).setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        if (Globals.getInstance().getActivity(Globals.ActivityType.Notice) == this) {
            Globals.getInstance().setActivity(Globals.ActivityType.Notice, null);
        }
        super.onDestroy();
    }
}
