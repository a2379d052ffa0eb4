package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.lorberex;

import tasks.TaskRunner;

import logging.Logger;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ln.b0_2;
import ln.c0_2;
import ln.d0_2;
import ln.x_2;
import ln.z_2;

import org.json.JSONObject;

public class SpamReporter {
    /**
     * Posts {"id": spamThemeId} as JSON to the themes endpoint and blocks until a reply. Any
     * failure, including a non-success status, is only logged.
     */
    public static void sendSpamReport(int spamThemeId) {
        try {
            Logger.debug("Sending spam report");
            JSONObject json = new JSONObject();
            json.put("id", spamThemeId);
            String themesUrl = "https://themes-api.example/default/themes";
            // toString(1) indents with one space; the fields sent are the same either way.
            String jsonString = json.toString(1);
            x_2 mediaTypeJSon = x_2.e("application/json; charset=utf-8");

            c0_2 body = c0_2.c(mediaTypeJSon, jsonString);
            b0_2 request = new b0_2.a_2()
                    .o(themesUrl)
                    .g(body)
                    .a();
            z_2.a_2 builder = new z_2.a_2();
            z_2 okHttpClient = builder.c(10, TimeUnit.SECONDS)
                    .H(30, TimeUnit.SECONDS)
                    .N(10, TimeUnit.SECONDS)
                    .I(false)
                    .b();
            d0_2 response = okHttpClient.a(request).h();
            if (response.T()) {
                String sendResult = Objects.requireNonNull(response.a()).G();
                Logger.debug(sendResult);
            } else {
                Logger.debug("Error sending Vote");
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    public static void runSpamReport(int spamThemeId) {
        sendSpamReport(spamThemeId);
    }

    /**
     * Queues the blocking report on a TaskRunner instead of sending it on the calling thread.
     */
    public static void reportSpamAsync(int spamThemeId) {
        TaskRunner runner = new TaskRunner();
        runner.execute(() -> runSpamReport(spamThemeId));
    }
}
