/*
 * Robolectric tests that drive UDPService through create, two starts and two stops, checking the
 * shared static state it touches (UDPService.running, EventLog, Metrics, the TrafficMonitor
 * singleton) and the life of its stats thread. A second test checks the byte-size text that
 * TrafficStats produces.
 */
package com.belnono.tunnel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.Metrics;
import app.prefs.TrafficMonitor;
import status.EventCategory;
import status.EventLog;

@RunWith(RobolectricTestRunner.class)
public class UDPServiceTest {

    @After
    public void reset() {
        // UDPService.running is static, so it outlives the service object; clearing it here keeps
        // one test's start from leaking into the next.
        UDPService.running = false;
    }

    @Test
    public void startRunsUpToTheHiddenNotificationServiceAndStopVpnStops() throws Exception {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        // The service holds the TrafficMonitor singleton's stats object rather than one of its
        // own, so identity is checked, not equality.
        assertSame(TrafficMonitor.getInstance().stats, service.byteCounter);
        // The notification manager is asked for by a hidden name, which gives none.
        assertNull(service.notificationManager);

        // The start is expected to throw NullPointerException, yet the asserts below show it has
        // already set running, logged STARTED, initialised Metrics and started the stats thread by
        // then.
        assertThrows(NullPointerException.class, () -> service.onStartCommand(new Intent(), 0, 1));
        assertTrue(UDPService.running);
        assertEquals(EventCategory.STARTED, EventLog.category);
        assertTrue(EventLog.shouldUpdateNotification());
        assertTrue(Metrics.initialized);
        assertTrue(service.statusThread.isAlive());
        // One updateStats call fills the sample window: inSamples then holds exactly WINDOW
        // entries, and the newest, at index WINDOW - 1, is 0 because no traffic has passed.
        service.updateStats();
        assertEquals(Metrics.WINDOW, Metrics.inSamples.size());
        assertEquals(Long.valueOf(0), Metrics.inSamples.get(Metrics.WINDOW - 1));

        // A second start replaces the stats thread of the first.
        Thread firstTicker = service.statusThread;
        assertThrows(NullPointerException.class, () -> service.onStartCommand(new Intent(), 0, 2));
        // A five-second limit makes a thread that never ends fail at the next assert instead of
        // hanging the test.
        firstTicker.join(5000);
        assertFalse(firstTicker.isAlive());

        // With no notification manager stopVpn also throws, but only after clearing running and
        // logging STOPPED, after which the event log no longer asks for a notification update.
        assertThrows(NullPointerException.class, service::stopVpn);
        assertFalse(UDPService.running);
        assertEquals(EventCategory.STOPPED, EventLog.category);
        assertFalse(EventLog.shouldUpdateNotification());

        // With a notification manager handed in, stopVpn goes on to end the stats thread.
        service.notificationManager = service.getSystemService(NotificationManager.class);
        service.stopVpn();
        service.statusThread.join(5000);
        assertFalse(service.statusThread.isAlive());
    }

    @Test
    public void formatBytesGivesHumanReadableSizes() {
        TrafficMonitor.TrafficStats stats = new TrafficMonitor.TrafficStats();
        // With the flag false the steps are powers of 1024 (1023 stays in bytes, 1536 = 1.5 x 1024
        // gives 1.5 KiB); with it true they are powers of 1000 (1,500,000 = 1.5 x 1000^2 gives 1.5
        // MB).
        assertEquals("1023 B", stats.formatBytes(1023, false));
        assertEquals("1.5 KiB", stats.formatBytes(1536, false));
        assertEquals("1.5 MB", stats.formatBytes(1_500_000, true));
    }
}
