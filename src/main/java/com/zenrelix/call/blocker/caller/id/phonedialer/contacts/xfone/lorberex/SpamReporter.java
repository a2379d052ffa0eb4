/*
 * Posts a spam report for one theme id to the themes server as a JSON body and logs the result.
 * reportSpamAsync hands the work to a TaskRunner, while runSpamReport and sendSpamReport make the
 * blocking request on whatever thread calls them. Every failure is caught as a Throwable and
 * logged, from building the JSON to the network call, so callers never get an exception or a
 * result back.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import tasks.TaskRunner;

import logging.Logger;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

public class SpamReporter {
    public static void sendSpamReport(int spamThemeId) {
        try {
            Logger.debug("Sending spam report");
            JSONObject json = new JSONObject();
            json.put("id", spamThemeId);
            // The report goes to the same URL that ThemeFetcher downloads the theme list from.
            String themesUrl = ThemeFetcher.getThemesUrl();
            // An indent factor of 1 pretty-prints the body, so the server receives an object with
            // the single key "id".
            String jsonString = json.toString(1);
            MediaType mediaTypeJSon = MediaType.get("application/json; charset=utf-8");

            RequestBody body = RequestBody.create(mediaTypeJSon, jsonString);
            Request request = new Request.Builder()
                    .url(themesUrl)
                    .post(body)
                    .build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Each report builds its own client, with a 10-second connect, a 30-second read and a
            // 10-second write timeout, and does not silently retry a failed connection.
            OkHttpClient okHttpClient = builder.connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            // execute() blocks the calling thread until a response arrives or a timeout throws.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // Reading the body with string() also closes it, so only the failure branch needs
                // an explicit close().
                String sendResult = Objects.requireNonNull(response.body()).string();
                Logger.debug(sendResult);
            } else {
                Logger.debug("Error sending Vote");
                response.close();
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    public static void runSpamReport(int spamThemeId) {
        sendSpamReport(spamThemeId);
    }

    public static void reportSpamAsync(int spamThemeId) {
        TaskRunner runner = new TaskRunner();
        runner.execute(() -> runSpamReport(spamThemeId));
    }
}
