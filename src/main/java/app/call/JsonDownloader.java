/*
 * Performs a blocking HTTP GET with OkHttp and returns the status and body text. A new client with
 * fixed timeouts and no connection retry is built for each call. Each map entry is added as a URL
 * query parameter, and every outcome is reduced to 200, 204 or 500. Any failure, including an
 * invalid URL, is caught and reported as 500, never thrown.
 */
package app.call;

import logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class JsonDownloader {

    public static class DownloadResult {
        public int statusCode;
        public String body;
    }

    public final OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    public DownloadResult download(String url, Map<String, String> headers) {
        DownloadResult result = new DownloadResult();
        // 500 is the default result, so any status other than 200 or 204, and any exception, ends
        // up as 500.
        result.statusCode = 500;
        Throwable throwable = null;
        OkHttpClient client = null;
        try {

            client = createClient();
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            if(headers != null) {
                for (Map.Entry<String, String> item : headers.entrySet()) {
                    // Map entries become query parameters, not request headers; a null map sends
                    // the URL unchanged.
                    builder.addQueryParameter(item.getKey(), item.getValue());
                }
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(builder.build());

            // execute() blocks until the response arrives, so this must run off the Android main
            // thread.
            Response response = client.newCall(requestBuilder.build()).execute();
            final int statusCode = response.code();
            if(statusCode == 204) {
                response.close();
                result.statusCode = 204;
                return result;
            } else if (statusCode != 200) {
                response.close();
                result.statusCode = 500;
                return result;
            }

            InputStream is = null;
            BufferedInputStream bis = null;
            BufferedReader br = null;
            try {
                StringBuilder sb = null;
                ResponseBody body = response.body();
                if (body != null) {
                    is = body.byteStream();
                    bis = new BufferedInputStream(is);
                    br = new BufferedReader(new InputStreamReader(bis));

                    String inputLine;
                    sb = new StringBuilder();
                    // readLine drops line breaks, so lines are joined without separators; "{\n}"
                    // becomes "{}".
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }
                }
                // When the response has no body, result.body stays null but the status is still
                // 200.
                if (sb != null) {
                    result.body = sb.toString();;
                }

                result.statusCode = 200;
            } catch (Exception ex) {
                Logger.warn(ex);
                // After a failed read, pooled connections are dropped so later requests do not
                // reuse them.
                client.connectionPool().evictAll();
                result.statusCode = 500;
            } finally {
                // Readers are closed outermost first; if a close throws, the outer catch turns the
                // result into 500.
                if (br != null) {
                    br.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        } catch (Throwable e) {
            throwable = e;
            Logger.error(throwable, "Json Downloader, System Error");
            result.statusCode = 500;
            if (client != null) {
                client.connectionPool().evictAll();
            }
        }
        return result;
    }
}
