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
     * @param upstream           True for the upstream direction.
     * @param uploadBufferSize   Buffer size for upload operations.
     * @param downloadBufferSize Buffer size for download operations.
     * @param unusedFlag         Not used.
     */
    public TunnelRelay(Socket input, Socket output, boolean upstream, String uploadBufferSize, String downloadBufferSize, boolean unusedFlag) {
        this.input = input;
        this.output = output;
        this.upstream = upstream;
        this.uploadBufferSize = uploadBufferSize;
        this.downloadBufferSize = downloadBufferSize;

    }

    /**
     * Relays data between the input and output sockets.
     *
     * @param input      The input socket.
     * @param output     The output socket.
     * @param uploadBufferSize   Buffer size for upload operations.
     * @param downloadBufferSize Buffer size for download operations.
     * @param unusedFlag         Not used.
     */
    public static void relay(Socket input, Socket output, String uploadBufferSize, String downloadBufferSize, boolean unusedFlag) {
        new TunnelRelay(input, output, true, uploadBufferSize, downloadBufferSize, unusedFlag).start();
        new TunnelRelay(output, input, false, uploadBufferSize, downloadBufferSize, unusedFlag).start();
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
                        String[] lines = chunk.split("\r\n");
                        if (lines[0].startsWith(Lookup.text("", ""))) {
                            Lookup.text("", "");
                            int statusCode = Integer.parseInt(lines[0].substring(9, 12));
                            String reason = lines[0].substring(13);
                            String.format(Lookup.text("", ""), String.valueOf(statusCode), reason);
                            if (statusCode != 200) {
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
                        if (this.input != null) {
                            this.input.close();
                        }
                        if (this.output != null) {
                            this.output.close();
                            return;
                        }
                        return;
                    } catch (IOException e) {
                        return;
                    }
                } catch (Throwable error) {
                    try {
                        if (this.input != null) {
                            this.input.close();
                        }
                        if (this.output != null) {
                            this.output.close();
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
