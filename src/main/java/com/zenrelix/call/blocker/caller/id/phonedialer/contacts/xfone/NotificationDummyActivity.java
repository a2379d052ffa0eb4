package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tap target of the caller-ID service's notification: the notification needs a content intent,
 * and this screen only closes again.
 */
public class NotificationDummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
