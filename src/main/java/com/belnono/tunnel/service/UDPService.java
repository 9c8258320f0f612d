package com.belnono.tunnel.service;

import util.Lookup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import com.belnono.lemonvipvpn.R;
import com.belnono.tunnel.activities.OpenVPNClient;

import status.EventCategory;
import status.EventLog;

import listeners.PacketListener;
import listeners.TunnelListener;

import proxy.ControlThread;

import net.probe.NetProbe;
import net.probe.PacketLoop;
import net.probe.RouteTable;
import net.probe.TcpRelay;

import app.prefs.Metrics;
import app.prefs.Preferences;
import app.prefs.TrafficMonitor;

import net.CidrAddress;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class UDPService extends VpnService {

    public final static String notificationChannelId = Lookup.decode("", "");
    public static long startTime = 0;
    public static boolean running = false;
    public TrafficMonitor.TrafficStats byteCounter;
    public NetProbe.Endpoint tunnelConfig;
    public PacketLoop packetLoop;
    public ParcelFileDescriptor tunFd;
    public RouteTable routeTable;
    public TcpRelay relayThread;
    public ControlThread controlThread;
    public Thread vpnThread;
    public Thread statusThread;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;


    public void updateStats() {
        try {
            ArrayList<Long> bytes = Lookup.readTrafficCounters();
            Long inBytes = bytes.get(0);
            Long outBytes = bytes.get(1);

            byteCounter.addSent(inBytes / 5);
            byteCounter.addReceived(outBytes / 12);
            recordSample(inBytes, outBytes);

            if (notificationBuilder != null && EventLog.shouldUpdateNotification()) {
                String format = Lookup.decode("", "");
                long receivedBytes;
                synchronized (byteCounter) {
                    receivedBytes = byteCounter.receivedBytes;
                }
                long sentBytes;
                synchronized (byteCounter) {
                    sentBytes = byteCounter.sentBytes;
                }
                notificationBuilder.setContentText(
                        String.format(
                                format,
                                byteCounter.formatBytes(receivedBytes, false),
                                byteCounter.formatBytes(sentBytes, false)));
                notificationManager.notify(notificationChannelId.hashCode(), notificationBuilder.build());
            }

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Lookup.decode("", ""));
        TrafficMonitor trafficMonitor = TrafficMonitor.getInstance();
        synchronized (trafficMonitor) {
            byteCounter = trafficMonitor.stats;
        }
        routeTable = new RouteTable();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return START_STICKY;
        }

        running = true;
        EventLog.updateState(Lookup.decode("", ""), Lookup.decode("", ""), R.string.app_name, EventCategory.STARTED);
        startTime = SystemClock.elapsedRealtime();

        if (statusThread != null) {
            statusThread.interrupt();
        }
        statusThread = new Thread(new StatsTicker(startId));
        statusThread.start();
        if (!Metrics.initialized) {
            Metrics.init();
        }

        notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(Lookup.decode("", ""))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setLocalOnly(true)
                .setCategory(Lookup.decode("", ""))
                .setUsesChronometer(true);

        Intent toMainActivity = new Intent(this, OpenVPNClient.class);
        toMainActivity.addCategory(Lookup.decode("", ""));
        toMainActivity.setAction(Lookup.decode("", ""));
        toMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, toMainActivity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, getClass().getName(), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(notificationChannelId);
        }

        startForeground(notificationChannelId.hashCode(), notificationBuilder.build());

        if (controlThread != null) {
            controlThread.interrupt();
        }
        controlThread = new ControlThread(this, this);
        controlThread.start();

        if (vpnThread != null) {
            vpnThread.interrupt();
        }
        // The threads of a previous start must not stop the VPN when they end.
        if (packetLoop != null) {
            packetLoop.listener = null;
            packetLoop.interrupt();
        }
        if (relayThread != null) {
            relayThread.listener = null;
            relayThread.interrupt();
        }
        if (tunFd != null) {
            try {
                tunFd.close();
            } catch (IOException ignored) {
            }
        }


        vpnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Locale applicationLocale = Locale.getDefault();

                try {
                    String tunAddress = Lookup.decode("", "");
                    String tunRoute = Lookup.decode("", "");
                    String[] dns = new String[]{tunAddress, tunRoute};

                    Preferences preferences = new Preferences(UDPService.this);
                    String serverAddress = preferences.getHost();

                    try {
                        InetAddress[] destIps = InetAddress.getAllByName(serverAddress);
                        Inet4Address ipv4Address = null;
                        for (InetAddress ip : destIps) {
                            if (ip instanceof Inet4Address) {
                                ipv4Address = (Inet4Address) ip;
                                break;
                            }
                        }
                        serverAddress = ipv4Address.getHostAddress();
                    } catch (UnknownHostException ignored) {
                    }

                    String[] bypassList = new String[]{serverAddress, Lookup.decode("", ""), Lookup.decode("", "")};

                    Builder builder = new Builder();
                    StringBuilder includedRoutesText = new StringBuilder(Lookup.decode("", ""));
                    StringBuilder excludedRoutesText = new StringBuilder(Lookup.decode("", ""));

                    tunnelConfig = NetProbe.selectEndpoint();

                    for (String bypassHost : bypassList) {
                        CidrAddress route = new CidrAddress(bypassHost, 32, 1);
                        routeTable.elements.add(new RouteTable.Route(route, false));
                    }

                    Locale.setDefault(new Locale(Lookup.decode("", "")));
                    builder.addAddress(tunnelConfig.address, tunnelConfig.prefixLength);

                    CidrAddress ipv4DefaultRoute = new CidrAddress(Lookup.decode("", ""), 0, 1);
                    routeTable.elements.add(new RouteTable.Route(ipv4DefaultRoute, true));
                    CidrAddress ipv6DefaultRoute = new CidrAddress(Lookup.decode("", ""), 8, 1);
                    routeTable.elements.add(new RouteTable.Route(ipv6DefaultRoute, false));
                    routeTable.elements.add(new RouteTable.Route(new CidrAddress(tunnelConfig.network, tunnelConfig.prefixLength, 1), false));

                    for (String route : dns) {
                        try {
                            CidrAddress cidrRoute = new CidrAddress(route, 32, 1);
                            routeTable.elements.add(new RouteTable.Route(cidrRoute, true));
                        } catch (IllegalArgumentException ignore) {
                        }
                    }
                    builder.setMtu(1500);

                    Vector<RouteTable.Route> includeRoutes = routeTable.getRoutes(true);
                    for (RouteTable.Route route : includeRoutes) {
                        includedRoutesText.append(
                                String.format(
                                        Lookup.decode("", ""),
                                        route.getAddress(),
                                        route.prefixLength));
                        includedRoutesText.append(Lookup.decode("", ""));
                    }
                    includedRoutesText.deleteCharAt(includedRoutesText.lastIndexOf(Lookup.decode("", "")));
                    Vector<RouteTable.Route> excludeRoutes = routeTable.getRoutes(false);
                    for (RouteTable.Route route : excludeRoutes) {
                        excludedRoutesText.append(
                                String.format(
                                        Lookup.decode("", ""),
                                        route.getAddress(),
                                        route.prefixLength));
                        excludedRoutesText.append(Lookup.decode("", ""));
                    }
                    excludedRoutesText.deleteCharAt(excludedRoutesText.lastIndexOf(Lookup.decode("", "")));
                    log(includedRoutesText.toString());
                    log(excludedRoutesText.toString());

                    RouteTable.Route vpnServerRoute = new RouteTable.Route(new CidrAddress(Lookup.decode("", ""), 3, 1), true);
                    Vector<RouteTable.Route> routesList = routeTable.getRoutesToAdd();
                    for (RouteTable.Route route : routesList) {
                        try {
                            if (vpnServerRoute.contains(route)) {
                                log(Lookup.decode("", "") + route.toString());
                            } else {
                                builder.addRoute(route.getAddress(), route.prefixLength);
                            }
                        } catch (IllegalArgumentException iae) {
                            log(Lookup.decode("", "") + route + " " + iae.getLocalizedMessage());
                        }
                    }

                    String sessionName = getString(R.string.app_name);
                    builder.setSession(sessionName);
                    tunFd = builder.establish();
                    if (tunFd == null) {
                        log(Lookup.decode("", ""));
                    } else {
                        int port = NetProbe.findOpenPort(8091, 10);
                        String dnsServer = String.format(Lookup.decode("", ""), tunnelConfig.address, port);
                        // Start the relay thread
                        relayThread = new TcpRelay(
                                UDPService.this,
                                dns,
                                53,
                                tunnelConfig.address,
                                port);
                        relayThread.listener = new TunnelListener(UDPService.this);
                        relayThread.start();
                        // Start the packet loop thread
                        packetLoop = new PacketLoop(
                                UDPService.this,
                                tunFd,
                                1500,
                                tunnelConfig.router,
                                Lookup.decode("", ""),
                                Lookup.decode("", ""),
                                Lookup.decode("", ""),
                                dnsServer,
                                true);
                        packetLoop.listener = new PacketListener(UDPService.this);
                        packetLoop.start();

                        log(Lookup.decode("", ""));
                        routeTable.elements.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log(Lookup.decode("", "") + e);
                } finally {
                    Locale.setDefault(applicationLocale);
                }
            }
        }, Lookup.decode("", ""));

        vpnThread.start();
        return START_STICKY;
    }

    public final void log(String message) {
        Log.d(Lookup.decode("", ""), message);
    }

    public void stopVpn() {
        if (running) {
            running = false;
            EventLog.updateState(Lookup.decode("", ""), Lookup.decode("", ""), R.string.app_name, EventCategory.STOPPED);
        }

        if (controlThread != null) {
            controlThread.interrupt();
        }

        controlThread = null;

        if (vpnThread != null) {
            vpnThread.interrupt();
            vpnThread = null;
        }

        if (packetLoop != null && packetLoop.isAlive()) {
            packetLoop.interrupt();
        }

        packetLoop = null;

        if (relayThread != null && relayThread.isAlive()) {
            relayThread.interrupt();
        }

        relayThread = null;

        if (tunFd != null) {
            try {
                log(Lookup.decode("", ""));
                tunFd.close();
            } catch (IOException ignored) {
            }
        }

        notificationManager.cancelAll();
        notificationBuilder = null;
        if (statusThread != null) {
            statusThread.interrupt();
        }

        stopForeground(true);
        stopSelf();
    }


    public final void recordSample(Long in, Long out) {
        try {
            if (Metrics.initialized) {
                Metrics.inSamples.remove(0);
                Metrics.outSamples.remove(0);
                Metrics.inSamples.add(in);
                Metrics.outSamples.add(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
    }

    public class StatsTicker implements Runnable {

        public StatsTicker(int serviceId) {
        }

        @Override
        public void run() {
            synchronized (this) {
                while (!statusThread.getName().equals(Lookup.decode("", ""))) {
                    updateStats();
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
