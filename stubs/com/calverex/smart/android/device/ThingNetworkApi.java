/*
 * Stand-in for the native network library's Java facade (the library itself is not served by any
 * registry). Only the members the SDK calls are here, doing their work in Java. The file server is
 * plain HTTP on 127.0.0.1 (not HTTPS-PSK: the PSK id and key are taken and not used): a GET of
 * /<name> serves <upload dir>/<name>, a PUT of /<name> stores it there, each reported to the
 * ProgressCallback (request type 0 for GET, 1 for PUT; status 0 when done). The server stops by
 * itself, telling the stop listener, after the given number of seconds without a request. A UDP
 * session is a datagram socket on 127.0.0.1 at the local port, sending to the remote address and
 * port as they are (the secure key is not used); its socket number is the session id.
 */
package com.calverex.smart.android.device;

import com.calverex.smart.android.device.callback.ProgressCallback;
import com.calverex.smart.android.device.callback.SendUdpCallback;
import com.calverex.smart.android.device.callback.UdpPackListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ThingNetworkApi {

    private ThingNetworkApi() {
    }

    /**
     * Decrypts a protocol-3.3 payload: AES-128 (ECB, PKCS#5) under the 16-character local key.
     * Null when the key does not fit the data.
     */
    public static byte[] parseAesData(byte[] data, String localKey) {
        if (data == null || localKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(localKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Hears the file server stop by itself. */
    public interface StopServerListener {
        void onStopped();
    }

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "file-server-timer");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Long, DatagramSocket> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static volatile String uploadDir;
    private static volatile StopServerListener stopListener;
    private static HttpServer server;
    private static ScheduledFuture<?> idle;

    public static void setUploadDir(String dir) {
        uploadDir = dir;
    }

    public static void setStopServerListener(StopServerListener listener) {
        stopListener = listener;
    }

    /** Starts the file server on 127.0.0.1:port; 0 when it serves, -1 when the port can't be had. */
    public static synchronized long startServer(String pskKey, String pskId, int port, int timeoutSeconds,
                                                ProgressCallback callback) {
        stopServer();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            return -1;
        }
        server.createContext("/", exchange -> {
            touch(timeoutSeconds);
            serve(exchange, callback);
        });
        server.start();
        touch(timeoutSeconds);
        return 0;
    }

    public static synchronized void stopServer() {
        if (idle != null) {
            idle.cancel(false);
            idle = null;
        }
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static synchronized void touch(int timeoutSeconds) {
        if (idle != null) {
            idle.cancel(false);
        }
        HttpServer running = server;
        idle = timeoutSeconds <= 0 ? null : TIMER.schedule(() -> {
            synchronized (ThingNetworkApi.class) {
                if (server != running) {
                    return;
                }
                stopServer();
            }
            StopServerListener listener = stopListener;
            if (listener != null) {
                listener.onStopped();
            }
        }, timeoutSeconds, TimeUnit.SECONDS);
    }

    private static void serve(HttpExchange exchange, ProgressCallback callback) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        boolean get = "GET".equals(exchange.getRequestMethod());
        File file = new File(uploadDir == null ? "." : uploadDir, name);
        if (name.isEmpty() || name.contains("..") || (get && !file.isFile())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int type = get ? 0 : 1;
        String length = exchange.getRequestHeaders().getFirst("Content-Length");
        long total = get ? file.length() : length == null ? 0 : Long.parseLong(length);
        callback.onStart(type, name, total);
        long done = 0;
        int status = 0;
        try (InputStream in = get ? new FileInputStream(file) : exchange.getRequestBody()) {
            if (get) {
                exchange.sendResponseHeaders(200, total);
            }
            try (OutputStream out = get ? exchange.getResponseBody() : new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    callback.onProgress(name, total == 0 ? 100 : (int) (done * 100 / total), done, total);
                }
            }
            if (!get) {
                exchange.sendResponseHeaders(200, -1);
            }
        } catch (IOException e) {
            status = -1;
        } finally {
            exchange.close();
        }
        callback.onEnd(type, name, status);
    }

    /** Opens a UDP session from 127.0.0.1:localPort to the remote address; its id, or -1. */
    public static long initUdpSession(int localPort, byte[] secureKey, String remoteIp, int remotePort,
                                      UdpPackListener listener) {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
            socket.connect(new InetSocketAddress(remoteIp == null ? "127.0.0.1" : remoteIp, remotePort));
        } catch (IOException e) {
            return -1;
        }
        long session = localPort;
        SESSIONS.put(session, socket);
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[65507];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                listener.onDataReceived(session, 0, Arrays.copyOf(packet.getData(), packet.getLength()),
                        packet.getAddress().getHostAddress(), packet.getPort());
            }
        }, "udp-session-" + session);
        reader.setDaemon(true);
        reader.start();
        return session;
    }

    /** The session's socket number (its local port here), or -1. */
    public static int getUdpSock(long session) {
        DatagramSocket socket = SESSIONS.get(session);
        return socket == null ? -1 : socket.getLocalPort();
    }

    /** Sends one datagram; its sequence number, the result (0 sent, -1 not) going to the callback. */
    public static long sendUdpPayload(long session, byte[] data, SendUdpCallback callback) {
        long seq = SEQUENCE.incrementAndGet();
        DatagramSocket socket = SESSIONS.get(session);
        int result = -1;
        if (socket != null) {
            try {
                socket.send(new DatagramPacket(data, data.length));
                result = 0;
            } catch (IOException e) {
                result = -1;
            }
        }
        callback.onResult(seq, result);
        return seq;
    }

    public static void destroyUdpSession(long session) {
        DatagramSocket socket = SESSIONS.remove(session);
        if (socket != null) {
            socket.close();
        }
    }
}
