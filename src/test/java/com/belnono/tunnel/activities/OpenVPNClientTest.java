/*
 * Drives OpenVPNClient under Robolectric. One test takes the toggle through refused consent,
 * granted consent and unticking, and checks which service intents are started and stopped. The
 * other fires the installed crash handler and checks that ExceptionActivity opens, the process is
 * marked killed and the screen shows the trace. The default handler and UDPService.running are
 * global, so each test saves and restores the handler and resets the flag.
 */
package com.belnono.tunnel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnono.tunnel.service.UDPService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void keepHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        UDPService.running = false;
    }

    @Test
    public void tickingStartsTheServiceOnceTheVpnIsAllowedAndUntickingStopsIt() {
        // A non-null prepare result means consent is still needed, so the first click must ask for
        // it instead of starting the service.
        ShadowVpnService.setPrepareResult(new Intent("prepare"));
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        ShadowActivity activity = shadowOf(client);
        ShadowApplication application = shadowOf(client.getApplication());
        assertFalse(client.connectToggle.isChecked());

        client.connectToggle.performClick();
        ShadowActivity.IntentForResult ask = activity.getNextStartedActivityForResult();
        assertEquals("prepare", ask.intent.getAction());
        // Cancelling consent must untick the box without starting the service.
        activity.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(application.getNextStartedService());
        assertFalse(client.connectToggle.isChecked());

        // A null prepare result means consent was already given, so this click starts the service
        // at once.
        ShadowVpnService.setPrepareResult(null);
        client.connectToggle.performClick();
        assertEquals(UDPService.class.getName(), application.getNextStartedService().getComponent().getClassName());

        // The box is ticked at this point, so this click unticks it and must stop the service.
        client.connectToggle.performClick();
        assertEquals(UDPService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anUncaughtExceptionOpensExceptionActivityShowingTheTrace() {
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("tunnel broke"));

        Intent crash = shadowOf(client.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), crash.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, crash).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The text view is the first child of a scroll container, which is the first child of the
        // content frame's first child, as ExceptionActivity lays them out.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("IllegalStateException: tunnel broke"));
        // The trace must contain this test's own frames, which shows the whole stack trace is
        // passed through and not just the message.
        assertTrue(text, text.contains("OpenVPNClientTest"));
    }
}
