/*
 * Performs a GET on whichever thread runs it and reads the whole response body as UTF-8 text for
 * the listener. Any failure, including a status outside 2xx, goes to the error listener instead,
 * and the listener is then not called.
 */
package net;

import http.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** An HTTP GET whose body goes to the listener and whose failure goes to the error listener. */
public class ApiRequest implements Runnable {

    public final String url;
    public final HttpResult.Listener listener;
    public final HttpResult.ErrorListener errorListener;

    public ApiRequest(String url, HttpResult.Listener listener, HttpResult.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                int code = connection.getResponseCode();
                // Integer division maps every 2xx code to 2, so 204 passes, while 301 or 404
                // becomes an IOException.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                // disconnect runs whether reading succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            errorListener.onError(e);
            return;
        }
        // This call sits outside the try, so an exception thrown by the listener is not reported
        // as a request error.
        listener.onResult(body);
    }
}
