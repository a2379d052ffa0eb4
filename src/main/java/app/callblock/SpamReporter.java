package app.callblock;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.call.PhoneNumberHelper;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.BlockingManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.HttpClientProvider;

import ln.b0_2;
import ln.d0_2;
import ln.v_2;

import org.json.JSONObject;

/**
 * Looks up one number with the community spam service. Meant to run off the main thread because it
 * makes a blocking HTTP request.
 */
public class SpamReporter implements Runnable{

    public final Context context;
    public final String phoneNumber;

    public SpamReporter(Context context, String phoneNumber){
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    public void sendSpamBroadcast(Context context, String phoneNumber) {
        ho.a_2.d("Community spam broadcast sent");
        // The action and extra key must match what the broadcast receivers read.
        final String SPAM_BROADCAST = "spam_detected_broadcast";
        final String PHONE_NUMBER_KEY = "phone_number_key";
        Intent spamBroadcastIntent = new Intent(SPAM_BROADCAST);
        spamBroadcastIntent.putExtra(PHONE_NUMBER_KEY, phoneNumber);
        context.sendBroadcast(spamBroadcastIntent);
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(phoneNumber)) {
            ho.a_2.g("PhoneNumber is null - returning!");
            return;
        }

        // Only the query drops the plus prefix. The cache and the broadcast keep the original
        // number.
        String number = PhoneNumberHelper.removePlusPrefix(phoneNumber);
        try {
            ho.a_2.d("Calling community spam search with number: %s", number);
            final String URL = "https://spam-lookup.example/default/spamFunction";
            v_2.a_2 spamRequestBuilder = v_2.m(URL).k();
            spamRequestBuilder.b("phone", number);
            String spamUrl = spamRequestBuilder.c().toString();

            b0_2 request = new b0_2.a_2()
                    .o(spamUrl)
                    .a();
            d0_2 spamResponse = HttpClientProvider.buildHttpClient(context).a(request).h();
            // A non-success response leaves the cache and the broadcast untouched.
            if (spamResponse.T()) {
                String responseString = spamResponse.a().G();
                ho.a_2.d("SpamLookup response: %s", responseString);
                JSONObject jsonResponse = new JSONObject(responseString);
                boolean isSpam = jsonResponse.getBoolean("result");
                // Only a positive result is cached. A false result leaves any earlier cached state
                // as it was.
                if (isSpam) {
                    BlockingManager.getInstance().cacheSpamState(phoneNumber, isSpam);
                    sendSpamBroadcast(context, phoneNumber);
                }
            } else {
                ho.a_2.d("Error sending spam report");
            }

        } catch (Throwable th) {
            ho.a_2.h(th);
        }
    }
}
