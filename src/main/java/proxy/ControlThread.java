package proxy;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.belnono.lemonvipvpn.R;
import com.belnono.tunnel.service.UDPService;

import status.EventCategory;
import status.EventLog;

import java.io.File;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import util.Lookup;

import app.prefs.Preferences;
import core.StreamWatcher;

import net.ApiRequest;
import net.RequestClient;

public class ControlThread extends Thread {

    public Context context;
    public UDPService udpService;
    public Process process;
    public Preferences settings;
    public File configFile;
    public StreamWatcher outputReader;
    public StreamWatcher errorReader;

    /**
     * Constructor for ControlThread.
     *
     * @param context    The application context.
     * @param udpService The UDPService instance associated with the ControlThread.
     */
    public ControlThread(Context context, UDPService udpService) {
        this.context = context;
        this.udpService = udpService;
        this.settings = new Preferences(context);
    }

    /**
     * Interrupts the ControlThread and performs cleanup operations.
     */
    @Override
    public void interrupt() {

        if (outputReader != null) {
            outputReader.stopped = true;
            outputReader.interrupt();
            outputReader = null;
        }
        if (errorReader != null) {
            errorReader.stopped = true;
            errorReader.interrupt();
            errorReader = null;
        }
        if (process != null) {
            process.destroy();
            process = null;
        }
        if (configFile != null && configFile.exists()) {
            configFile.delete();
        }

        super.interrupt();
    }

    /**
     * The main logic of the ControlThread. Resolves the server address, writes the
     * configuration file and runs the native process for the VPN tunnel.
     */

    @Override
    public void run() {
        String ip = settings.getEmail();
        InetAddress ipv4Address = null;
        InetAddress[] addresses;

        try {
            addresses = InetAddress.getAllByName(ip);
        } catch (UnknownHostException e) {
            addresses = new InetAddress[0];
        }

        try {
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address) {
                    ipv4Address = address;
                    break;
                }
            }

            // Throws a NullPointerException when no IPv4 address was found; handled below.
            ip = ipv4Address.getHostAddress();

        } catch (Exception e) {
            if (String.valueOf(e).contains(Lookup.text("", ""))) {
                new Thread(new TunnelRestarter(this)).start();
            }
        }

        String ssh_host = ip + Lookup.text("", "");
        String ssh_password = Lookup.text("", "");
        String ssh_user = (settings.isActive() ?
                Preferences.prefs.getString(Lookup.text("", ""), "") :
                settings.getRegion()) + Lookup.text("", "") + (settings.isActive() ? Preferences.prefs.getString(Lookup.text("", ""), "") : settings.getUsername());
        String socks_server_addresses = Lookup.text("", "");
        String socks_udpgw_port = Lookup.text("", "");
        String doh_url = Lookup.text("", "");

        final String socks_server_port = Lookup.text("", "");

        String ssh_port = "";
        try {
            ssh_port = String.valueOf((Integer.parseInt(socks_server_port) * 5) / 2);
        } catch (NumberFormatException e) {
        }
        String log_level = Lookup.text("", "");
        String config_file_content = String.format(
                Lookup.text("", ""),
                ssh_host, ssh_password, ssh_user, socks_server_addresses,
                socks_udpgw_port, doh_url, log_level,
                "", socks_server_port, ssh_port);

        String fileName = Lookup.text("", "");
        String fileDir = context.getFilesDir().getPath();
        configFile = new File(fileDir, fileName);

        String content = config_file_content.replace("\n", "");

        boolean success;
        try {
            PrintWriter out = new PrintWriter(configFile);
            out.println(content);
            out.flush();
            out.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // If writing config file failed, exit the thread.
        if (!success) {
            this.interrupt();
            return;
        }

        final StreamWatcher.LineListener tunnelListener = new StreamWatcher.LineListener() {
            @Override
            public void onLine(String line) {
                if (line.contains(Lookup.text("", ""))) {
                    EventLog.record(Lookup.text("", ""), Lookup.text("", ""), R.string.app_name, EventCategory.DEFAULT);
                    ResponseHandler listener = new ResponseHandler(ControlThread.this);
                    TunnelErrorListener errorListener = new TunnelErrorListener(ControlThread.this);
                    String jsonUrl = String.format(
                            Lookup.text("", ""),
                            settings.getRegion(),
                            settings.getUsername(),
                            Settings.Secure.getString(context.getContentResolver(), Lookup.text("", "")),
                            Build.MODEL);
                    ApiRequest jsonObjectRequest = new ApiRequest(jsonUrl, listener, errorListener);

                    RequestClient.getInstance(context).add(jsonObjectRequest);

                } else if (line.contains(Lookup.text("", ""))
                        || line.contains(
                        Lookup.text("", ""))) {
                } else if (line.contains(Lookup.text("", ""))) {
                    new Thread(new TunnelRestarter(ControlThread.this)).start();
                } else if (line.contains(Lookup.text("", ""))) {
                }
            }
        };

        String nativeProcess = new File(context.getApplicationInfo().nativeLibraryDir, Lookup.text("", "")).getAbsolutePath();
        String[] cmd = new String[]{nativeProcess, Lookup.text("", ""), Lookup.text("", ""), configFile.getAbsolutePath()};

        try {
            process = new ProcessBuilder().command(cmd).redirectErrorStream(true).start();

            outputReader = new StreamWatcher(process.getInputStream(), tunnelListener);
            errorReader = new StreamWatcher(process.getErrorStream(), tunnelListener);

            outputReader.stopped = false;
            outputReader.start();

            errorReader.stopped = false;
            errorReader.start();

            process.waitFor();
        } catch (Exception e) {
            // interrupt() destroys only a process that had already started.
            if (process != null) {
                process.destroy();
            }
        }
    }

}
