/*
 * Builds and sends spam reports for one phone number: an instance holds the report fields,
 * buildReportJson turns them plus device and app details into JSON, and submitReport hands that
 * JSON to WorkManager as a one-time SpamReportingWork job. sendReport posts a JSON string to the
 * spam server synchronously, using a fresh OkHttp client from buildHttpClient whose interceptor
 * sets the User-Agent header.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.data;

import android.content.Context;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockSettings;

import java.util.concurrent.TimeUnit;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.callblock.CountryCodeResolver;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import logging.Logger;
import org.json.JSONObject;
import app.call.DeviceInfo;

public class CallLogSync {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    public final Context context;
    public String name;
    public String phoneNumber;
    public String comment;
    public int type;
    public String userId;

    public CallLogSync(Context c) {
        context = c;
    }

    /**
     * Strips only one leading plus sign, so "+15551234567" is stored as "15551234567"; spaces,
     * dashes and other formatting are kept as given.
     */
    public CallLogSync(Context c, String phoneNumber, String name, int type, String comment, String userId) {
        context = c;
        this.phoneNumber = phoneNumber;

        if (phoneNumber.startsWith("+")) {
            this.phoneNumber = phoneNumber.substring(1);
        }
        this.name = name;
        this.type = type;
        this.comment = comment;
        this.userId = userId;
    }

    /**
     * Creates a new client on every call: 10 s to connect, 30 s to read, 10 s to write, no
     * automatic retry after a connection failure, and a UserAgentInterceptor bound to the
     * application context rather than to ctx itself.
     */
    public static OkHttpClient buildHttpClient(Context ctx) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor(ctx.getApplicationContext()))
                .retryOnConnectionFailure(false);

        return builder.build();
    }

    /**
     * Returns the JSON indented by one space per nesting level, or an empty string if any put or
     * device lookup throws.
     */
    public String buildReportJson(Context context) {
        String result = "";

        try {
            Logger.debug("Building spam report json");

            JSONObject json = new JSONObject();
            json.put("package", CallMasterApp.getInstance().getPackageName());
            json.put("user_id", userId);
            json.put("device", DeviceInfo.getDeviceName());
            json.put("sdk", DeviceInfo.getOsVersion());
            json.put("mcc", DeviceInfo.getMcc(context));
            json.put("app", DeviceInfo.getAppVersionName(context));
            json.put("phone_number", phoneNumber);
            json.put("type", type);
            json.put("name", name);
            json.put("comment", comment);
            String countryCode = CountryCodeResolver.getCountryCode(context);
            json.put("country", countryCode);

            result = json.toString(1);

        } catch (Exception ex) {
            Logger.error(ex);
        }

        return result;
    }

    /**
     * Posts the report JSON to the spam server (BlockSettings.getSpamServerUrl). True when the
     * server took it; any failure is logged and gives false.
     */
    public boolean sendReport(String reportJson) {
        try {
            Request request = new Request.Builder()
                    .url(BlockSettings.getSpamServerUrl(context))
                    .post(RequestBody.create(reportJson, JSON_MEDIA_TYPE))
                    .build();
            // try-with-resources closes the response; isSuccessful is true only for HTTP status
            // codes 200 to 299, so a 404 or 500 returns false without throwing.
            try (Response response = buildHttpClient(context).newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (Exception ex) {
            Logger.error(ex);
            return false;
        }
    }

    /**
     * Enqueues the work and returns at once; if building the JSON failed, the empty string is
     * still enqueued under "json_data_key". Catching Throwable keeps WorkManager errors from
     * reaching the caller.
     */
    public void submitReport() {
        try {
            String requestJsonString = buildReportJson(context);

            Data inputData = new Data.Builder()
                    .putString("json_data_key", requestJsonString)
                    .build();

            OneTimeWorkRequest simpleRequest = new OneTimeWorkRequest.Builder(SpamReportingWork.class)
                    .setInputData(inputData)
                    .build();
            WorkManager.getInstance(context).enqueue(simpleRequest);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

}
