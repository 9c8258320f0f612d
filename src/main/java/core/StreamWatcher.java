/*
 * Reads a stream on its own thread and hands each text line to the listener. Setting stopped ends
 * the loop only between lines, because a readLine that is blocked keeps waiting for input.
 */
package core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Hands each line of a stream to its listener until the stream ends or it is stopped. */
public class StreamWatcher extends Thread {

    public interface LineListener {
        void onLine(String line);
    }

    public volatile boolean stopped;
    public final InputStream stream;
    public final LineListener listener;

    public StreamWatcher(InputStream stream, LineListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Bytes are decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while (!stopped && (line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException ignored) {
        }
    }
}
