package com.talrobex.privacy.download;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A video file of the given size served on 127.0.0.1 for the download tests, honouring
 * "Range: bytes=from-[to]", 8 KB at a time with the given pause between chunks. A plain socket
 * server: Aria reads "Content-Length" by its exact case, which com.sun.net.httpserver would rewrite.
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
