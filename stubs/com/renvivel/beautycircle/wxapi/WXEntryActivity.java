// Stand-in for the WeChat sign-in/share callback activity: the WeChat SDK and its services are not rebuilt.
// It answers no request and closes at once, as the entry activity does when there is nothing to handle.
package com.renvivel.beautycircle.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
