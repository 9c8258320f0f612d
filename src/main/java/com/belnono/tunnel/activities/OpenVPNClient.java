/*
 * Shows one checkbox that mirrors whether the tunnel service is running. Ticking it asks the
 * system for VPN consent and starts the service once consent is given; unticking it stops the
 * service. onCreate also installs a default handler that opens ExceptionActivity in a new task
 * with the stack trace of any uncaught exception and then kills the process.
 */
package com.belnono.tunnel.activities;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.widget.CompoundButton;

import com.belnono.lemonvipvpn.R;
import com.belnono.tunnel.service.UDPService;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.BaseActivity;

import ui.ThemedCheckBox;

import util.Lookup;

/** The launcher: a toggle that connects and disconnects the VPN. */
public class OpenVPNClient extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    public static final int REQUEST_VPN = 1;

    public ThemedCheckBox connectToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This becomes the default handler, so it also catches crashes on worker threads that set
        // no handler of their own.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            Log.e(getClass().getSimpleName(), trace.toString());
            Intent crash = new Intent(getApplicationContext(), ExceptionActivity.class);
            crash.putExtra(Lookup.decode("", ""), trace.toString());
            // NEW_TASK is required because the activity is started from the application context.
            // CLEAR_TASK throws away the stack of the crashed activity.
            crash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getApplicationContext().startActivity(crash);
            Process.killProcess(Process.myPid());
        });

        connectToggle = new ThemedCheckBox(this, null);
        connectToggle.setText(R.string.app_name);
        // The box takes the service state before the listener is attached, so this first
        // setChecked neither starts nor stops anything.
        connectToggle.setChecked(UDPService.running);
        connectToggle.setOnCheckedChangeListener(this);
        setContentView(connectToggle);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked) {
            stopService(new Intent(this, UDPService.class));
            return;
        }
        // prepare returns null when consent was already given, and then the result path runs at
        // once with RESULT_OK.
        Intent prepare = VpnService.prepare(this);
        if (prepare == null) {
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
        } else {
            startActivityForResult(prepare, REQUEST_VPN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_VPN) {
            return;
        }
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, UDPService.class));
        } else {
            // Consent was refused. Unticking the box calls onCheckedChanged again with false,
            // which sends stopService.
            connectToggle.setChecked(false);
        }
    }
}
