/*
 * Asks a remote spam service whether a number is spam and, on a yes, records that and notifies the
 * app. run strips the plus prefix and adds the number as the phone query parameter to the URL from
 * BlockSettings. It then runs a blocking OkHttp request on the client from CallLogSync. A JSON
 * result of true caches the spam state on BlockingManager and sends a broadcast with the original
 * number.
 */
package app.callblock;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.call.PhoneNumberHelper;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.BlockingManager;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data.CallLogSync;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import timber.log.Timber;

public class SpamReporter implements Runnable{

    public final Context context;
    public final String phoneNumber;

    public SpamReporter(Context context, String phoneNumber){
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    public void sendSpamBroadcast(Context context, String phoneNumber) {
        Timber.d("Community spam broadcast sent");
        // The action and extra key are local literals, so any receiver has to use exactly these
        // strings to get the broadcast and its number.
        final String SPAM_BROADCAST = "spam_detected_broadcast";
        final String PHONE_NUMBER_KEY = "phone_number_key";
        Intent spamBroadcastIntent = new Intent(SPAM_BROADCAST);
        spamBroadcastIntent.putExtra(PHONE_NUMBER_KEY, phoneNumber);
        context.sendBroadcast(spamBroadcastIntent);
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(phoneNumber)) {
            Timber.w("PhoneNumber is null - returning!");
            return;
        }

        // The stripped form is used only in the query; the cache and the broadcast below use the
        // unmodified phoneNumber.
        String number = PhoneNumberHelper.removePlusPrefix(phoneNumber);
        try {
            Timber.d("Calling community spam search with number: %s", number);
            final String URL = BlockSettings.getSpamServerUrl(context);
            // HttpUrl.get throws on a malformed URL, and the catch below handles that along with
            // network and JSON failures.
            HttpUrl.Builder spamRequestBuilder = HttpUrl.get(URL).newBuilder();
            spamRequestBuilder.addQueryParameter("phone", number);
            String spamUrl = spamRequestBuilder.build().toString();

            Request request = new Request.Builder()
                    .url(spamUrl)
                    .build();
            Response spamResponse = CallLogSync.buildHttpClient(context).newCall(request).execute();
            if (spamResponse.isSuccessful()) {
                String responseString = spamResponse.body().string();
                Timber.d("SpamLookup response: %s", responseString);
                JSONObject jsonResponse = new JSONObject(responseString);
                // getBoolean throws if result is missing or not boolean-like, which ends in the
                // catch. A false result changes no state and sends nothing.
                boolean isSpam = jsonResponse.getBoolean("result");
                if (isSpam) {
                    BlockingManager.getInstance().cacheSpamState(phoneNumber, isSpam);
                    sendSpamBroadcast(context, phoneNumber);
                }
            } else {
                Timber.d("Error sending spam report");
                spamResponse.close();
            }

        } catch (Throwable th) {
            // Throwable is caught, so even errors raised by the request or parsing are only logged
            // and do not escape run.
            Timber.w(th);
        }
    }
}
