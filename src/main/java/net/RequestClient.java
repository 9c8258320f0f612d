/*
 * Keeps one process-wide instance, created lazily. Its cached thread pool runs each added request
 * on a pooled thread; the context argument is not used.
 */
package net;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests off the calling thread. */
public class RequestClient {

    private static RequestClient instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized RequestClient getInstance(Context context) {
        if (instance == null) {
            instance = new RequestClient();
        }
        return instance;
    }

    public void add(ApiRequest request) {
        executor.execute(request);
    }
}
