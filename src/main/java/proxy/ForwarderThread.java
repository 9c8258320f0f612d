package proxy;

import android.util.Log;

import util.Lookup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ForwarderThread extends Thread {
    public boolean running = true;
    public ServerSocket server;
    public Socket client;

    public ForwarderThread() {
    }

    @Override
    public void run() {
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(0));

            Log.i(Lookup.text("", ""), Lookup.text("", "") + server.getLocalPort());

            while (running) {
                try {
                    client = server.accept();

                    BufferedReader clientInputReader = new BufferedReader(new InputStreamReader(client.getInputStream()));

                    while (clientInputReader.readLine() != null) {
                        OutputStream clientOutputStream = client.getOutputStream();

                        String response = Lookup.text("", "");
                        clientOutputStream.write(response.getBytes());
                        clientOutputStream.flush();

                        if (!client.isClosed()) {
                            client.close();
                        }
                    }
                    client.close();

                } catch (Exception e) {
                    try {
                        OutputStream clientOutputStream = client.getOutputStream();
                        String errorResponse = Lookup.text("", "");
                        clientOutputStream.write(errorResponse.getBytes());
                        clientOutputStream.flush();
                        if (!client.isClosed()) {
                            client.close();
                        }

                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception e) {
            Log.i(Lookup.text("", ""), e.getMessage());
        }

        super.run();
    }

}
