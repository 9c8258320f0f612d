package http;

/** The two sides of an HTTP request's outcome. */
public interface HttpResult {

    interface Listener {
        /**
         * ApiRequest passes the response body here as a String.
         */
        void onResult(Object result);
    }

    interface ErrorListener {
        void onError(Exception error);
    }
}
