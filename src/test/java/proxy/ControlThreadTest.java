package proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.preference.PreferenceManager;

import com.belnono.tunnel.service.UDPService;
import com.sun.net.httpserver.HttpServer;

import core.StreamWatcher;

import net.ApiRequest;
import net.RequestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import status.EventLog;

@RunWith(RobolectricTestRunner.class)
public class ControlThreadTest {

    private UDPService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(UDPService.class).create().get();
        // The service asks for its notification manager by a hidden name; the test hands one in.
        service.notificationManager = service.getSystemService(NotificationManager.class);
        // commit, unlike apply, writes the preference synchronously, so it is in place before any
        // test reads it.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("email", "127.0.0.1").commit();
    }

    @After
    public void tearDown() {
        UDPService.running = false;
    }

    @Test
    public void runEndsWhereTheHiddenConfigFileNameLeavesNoFileToWrite() throws Exception {
        File filesDir = service.getFilesDir();
        ControlThread thread = new ControlThread(service, service);
        thread.start();
        // Waits up to ten seconds; run must have ended by then.
        thread.join(10000);

        assertFalse(thread.isAlive());
        // The config file resolves to the files directory itself, which does not exist, and run
        // ends with no process or output reader created.
        assertEquals(filesDir, thread.configFile);
        assertFalse(filesDir.exists());
        assertNull(thread.process);
        assertNull(thread.outputReader);
    }

    @Test
    public void streamWatcherHandsOverLinesUntilTheEndOrAStop() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        // Each line of the stream reaches the callback without its newline, and the watcher ends
        // at end of stream.
        StreamWatcher watcher = new StreamWatcher(new ByteArrayInputStream("one\ntwo\n".getBytes()), lines::add);
        watcher.start();
        watcher.join(5000);
        assertEquals(List.of("one", "two"), lines);

        StreamWatcher stopped = new StreamWatcher(new ByteArrayInputStream("three\n".getBytes()), lines::add);
        // With stopped set before run is called on this thread, nothing is passed on, so the list
        // still holds only the first two lines.
        stopped.stopped = true;
        stopped.run();
        assertEquals(List.of("one", "two"), lines);
    }

    @Test
    public void accountCheckRefusalAndFailureBothStopTheVpn() throws Exception {
        // The handler answers every path with 200 and a small JSON object.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"\":\"\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ControlThread tunnel = new ControlThread(service, service);
        try {
            // Marks the VPN as running so the handlers have something to stop.
            UDPService.running = true;
            // The request goes through the shared RequestClient queue, so its handlers run
            // asynchronously and the test polls for the outcome.
            RequestClient.getInstance(service).add(new ApiRequest(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/check",
                    new ResponseHandler(tunnel), new TunnelErrorListener(tunnel)));
            awaitStopped();
            // A 200 answer stops the VPN without logging an account-check failure.
            assertFalse(EventLog.entries.toString().contains("account check failed"));
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Binding and then closing a socket gives a port that most likely has nothing listening,
        // so the request fails and reaches TunnelErrorListener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        UDPService.running = true;
        RequestClient.getInstance(service).add(new ApiRequest(
                "http://127.0.0.1:" + closedPort + "/check", new ResponseHandler(tunnel), new TunnelErrorListener(tunnel)));
        awaitStopped();
        // The failure path logs 'account check failed' as it stops the VPN.
        assertTrue(EventLog.entries.toString().contains("account check failed"));
    }

    private static void awaitStopped() throws InterruptedException {
        // Polls every 100 ms, for up to about ten seconds, for running to clear, then asserts that
        // it did.
        for (int i = 0; i < 100 && UDPService.running; i++) {
            Thread.sleep(100);
        }
        assertFalse(UDPService.running);
    }

    @Test
    public void restarterReplacesTheControlThreadOnlyWhileTheVpnRuns() throws Exception {
        ControlThread first = new ControlThread(service, service);
        service.controlThread = first;
        UDPService.running = true;
        // While running is true, the restarter puts a different ControlThread into
        // service.controlThread; joining it lets that thread finish before the next step.
        new TunnelRestarter(first).run();
        ControlThread second = service.controlThread;
        assertNotSame(first, second);
        second.join(10000);

        UDPService.running = false;
        // With running false the restarter leaves controlThread as it was.
        new TunnelRestarter(second).run();
        assertSame(second, service.controlThread);
    }
}
