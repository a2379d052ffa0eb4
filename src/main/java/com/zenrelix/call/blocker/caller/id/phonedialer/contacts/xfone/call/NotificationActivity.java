/*
 * An activity with no screen of its own, started from the call notification actions with NEW_TASK,
 * which a start from a receiver needs, and NO_USER_ACTION. It opens the in-call screen only when
 * it is the root of its task, and always finishes right away.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {
    public static Intent createIntent(Context context) {
        Intent newIntent = new Intent();
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        newIntent.setClass(context, NotificationActivity.class);
        return newIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isTaskRoot()) {
            // open the in-call screen when nothing else is in this task
            Intent startAppIntent = InCallScreenActivity.createIntent(this);
            startActivity(startAppIntent);
        }
        finish();
    }
}
