package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.ActionUrlHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Loads the data a link needs before its screen opens, then finishes. With "EXCLUSIVE_MODE_ID" it
 * enters that exclusive mode (ExclusiveModeUnit then opens the mode's action URL). An event link
 * ("EventId", "deeplink") has nothing to load here: events are off (EventUnit.isEventUri).
 */
public class DataProcessingActivity extends BaseFragmentActivity {
    private Disposable loading = Disposables.disposed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String exclusiveModeId = getIntent().getStringExtra("EXCLUSIVE_MODE_ID");
        if (TextUtils.isEmpty(exclusiveModeId)) {
            finish();
            return;
        }
        loading = ExclusiveModeUnit.enterExclusiveMode(this, exclusiveModeId)
                .subscribe(this::finish, e -> ActionUrlHelper.handleDeeplinkError(this, e, this::finish));
    }

    @Override
    public void onDestroy() {
        loading.dispose();
        super.onDestroy();
    }
}
