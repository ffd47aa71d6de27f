package com.talrobex.privacy.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrobex.privacy.util.stats.SpaceStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A video file of the given size served on 127.0.0.1 for the download tests, honouring
 * "Range: bytes=from-[to]", 8 KB at a time with the given pause between chunks. A plain socket
 * server: Aria reads "Content-Length" by its exact case, which com.sun.net.httpserver would rewrite.
 * Also the download tests' shared steps: the bound download service, the file move, the waits.
 */
public class LocalVideoServer implements Closeable {
    private final ServerSocket server;
    private final int size;
    private final long pauseMillis;

    public LocalVideoServer(int size, long pauseMillis) throws IOException {
        this.size = size;
        this.pauseMillis = pauseMillis;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException ignored) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The device is on Wi-Fi, as the downloads need by default. */
    public static void connectWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The download service as the system runs it: bound by the download pages (started by hand with
     * the intent it was started with), with room for the video cache.
     */
    public static ServiceController<FileDownloadService> bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<FileDownloadService> service = Robolectric.buildService(FileDownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.class),
                service.get().onBind(new Intent(app, FileDownloadService.class)));
        File cacheDir = SpaceStorage.INSTANCE.getVideoCacheDir();
        cacheDir.mkdirs();
        ShadowStatFs.registerStats(cacheDir.getParentFile(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(cacheDir, 1 << 20, 1 << 20, 1 << 20);
        return service;
    }

    /** The finished file is moved into the album, as the system runs the move service. */
    public static void moveFinishedFile() throws InterruptedException {
        Intent[] move = new Intent[1];
        waitFor(() -> (move[0] = started(MoveFileIntentService.class)) != null);
        Robolectric.buildIntentService(MoveFileIntentService.class, move[0]).create().handleIntent();
    }

    public static Intent started(Class<?> service) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            int from = 0;
            int to = size - 1;
            boolean ranged = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    String[] ends = line.substring(13).split("-");
                    from = Integer.parseInt(ends[0].trim());
                    if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                        to = Math.min(to, Integer.parseInt(ends[1].trim()));
                    }
                    ranged = true;
                }
            }
            OutputStream out = s.getOutputStream();
            String head = (ranged ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + size : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: video/mp4\r\nAccept-Ranges: bytes\r\nContent-Length: " + (to + 1 - from) + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (requestLine.startsWith("HEAD")) {
                return;
            }
            byte[] chunk = new byte[8 * 1024];
            java.util.Arrays.fill(chunk, (byte) 7);
            for (int sent = from; sent <= to; sent += chunk.length) {
                out.write(chunk, 0, Math.min(chunk.length, to + 1 - sent));
                out.flush();
                Thread.sleep(pauseMillis);
            }
        } catch (Exception ignored) {
            // the client stopped reading (pause / cancel)
        }
    }
}
