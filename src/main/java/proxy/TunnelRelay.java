package proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import util.Lookup;

/**
 * TunnelRelay is a utility class that relays data between two sockets,
 * allowing for upstream and downstream communication.
 */
public class TunnelRelay extends Thread {
    public Socket input;
    public Socket output;
    public boolean upstream;
    public String uploadBufferSize = Lookup.text("", "");
    public String downloadBufferSize = Lookup.text("", "");

    /**
     * Constructs a TunnelRelay instance with the specified parameters.
     *
     * @param input      The input socket.
     * @param output     The output socket.
     * @param V2         True for the upstream direction.
     * @param buffer     Buffer size for upload operations.
     * @param buffer2    Buffer size for download operations.
     * @param unusedFlag Not used.
     */
    public TunnelRelay(Socket input, Socket output, boolean V2, String buffer, String buffer2, boolean unusedFlag) {
        this.input = input;
        this.output = output;
        this.upstream = V2;
        this.uploadBufferSize = buffer;
        this.downloadBufferSize = buffer2;

    }

    /**
     * Relays data between the input and output sockets.
     *
     * @param input      The input socket.
     * @param output     The output socket.
     * @param buffer     Buffer size for upload operations.
     * @param buffer2    Buffer size for download operations.
     * @param unusedFlag Not used.
     */
    public static void relay(Socket input, Socket output, String buffer, String buffer2, boolean unusedFlag) {
        new TunnelRelay(input, output, true, buffer, buffer2, unusedFlag).start();
        new TunnelRelay(output, input, false, buffer, buffer2, unusedFlag).start();
    }

    /**
     * Overrides the run method to handle data relay between sockets.
     */
    @Override
    public final void run() {
        byte[] buffer = new byte[Integer.parseInt(upstream ? uploadBufferSize : downloadBufferSize)];
        try {
            InputStream inputStream = this.input.getInputStream();
            OutputStream outputStream = this.output.getOutputStream();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    return;
                }
                try {
                    String chunk = new String(buffer, 0, read);
                    if (upstream) {
                        outputStream.write(buffer, 0, read);
                    } else {
                        String[] split = chunk.split("\r\n");
                        if (split[0].startsWith(Lookup.text("", ""))) {
                            Lookup.text("", "");
                            int parseInt = Integer.parseInt(split[0].substring(9, 12));
                            String substring = split[0].substring(13);
                            String.format(Lookup.text("", ""), String.valueOf(parseInt), substring);
                            if (parseInt != 200) {
                                outputStream.write(Lookup.text("", "").getBytes());
                            } else {
                                outputStream.write(buffer, 0, read);
                            }
                        } else {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                    outputStream.flush();
                } catch (Exception ex) {
                    try {
                        Socket socket = this.input;
                        if (socket != null) {
                            socket.close();
                        }
                        Socket socket2 = this.output;
                        if (socket2 != null) {
                            socket2.close();
                            return;
                        }
                        return;
                    } catch (IOException e) {
                        return;
                    }
                } catch (Throwable error) {
                    try {
                        Socket socket = this.input;
                        if (socket != null) {
                            socket.close();
                        }
                        Socket socket2 = this.output;
                        if (socket2 != null) {
                            socket2.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e2) {
        } finally {
            try {
                this.input.close();
                this.output.close();
            } catch (IOException e) {
            }
        }
    }
}
