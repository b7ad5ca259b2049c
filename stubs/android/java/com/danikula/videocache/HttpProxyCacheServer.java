/*
 * Stand-in for the local video cache proxy library (AndroidVideoCache), which no registry serves.
 * A small HTTP server on 127.0.0.1: getProxyUrl(url) returns an address on it that serves the same
 * video. The video is first fetched whole with HttpURLConnection into cacheDir/video-cache, then
 * every request (with or without Range) is answered from that copy with its length.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        // This folder has no size limit and nothing is ever evicted, unlike the library, whose
        // default cache is bounded and trims the oldest files.
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public synchronized String getProxyUrl(String url) {
        try {
            if (serverSocket == null) {
                serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
                Thread acceptor = new Thread(this::acceptLoop, "video-proxy");
                acceptor.setDaemon(true);
                acceptor.start();
            }
            // This stub always hands back the proxy address, or the source URL if the socket can't
            // open, whereas the library returns a file URI once a video is fully cached.
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String[] request = readLine(in).split(" ");
            if (request.length < 2) return;
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            boolean head = request[0].equals("HEAD");
            File cached = new File(cacheDir, Integer.toHexString(url.hashCode()) + ".cache");
            try {
                cacheDir.mkdirs();
                // Here the whole video is downloaded before any byte is sent, whereas the library
                // streams to the player while it is still caching.
                fetch(url, cached);
            } catch (IOException e) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            serveFile(cached, headers.get("range"), head, out);
        } catch (IOException ignored) {
        }
    }

    private static void serveFile(File file, String range, boolean head, OutputStream out) throws IOException {
        long length = file.length(), start = 0, end = length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            start = parts[0].isEmpty() ? 0 : Long.parseLong(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) end = Math.min(end, Long.parseLong(parts[1]));
        }
        StringBuilder h = new StringBuilder(range != null ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        // Content-Type is fixed to video/mp4 in this stub; the library passes on the source's own
        // type.
        h.append("Content-Type: video/mp4\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
        h.append("Content-Length: ").append(end - start + 1).append("\r\n");
        if (range != null) h.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
        if (head) return;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            int n;
            while (left > 0 && (n = raf.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    /** Fetches the whole video into the cache file. */
    private synchronized void fetch(String url, File cached) throws IOException {
        if (cached.exists()) return;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        File part = new File(cacheDir, cached.getName() + ".part");
        try (InputStream body = connection.getInputStream(); OutputStream copy = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = body.read(buffer)) > 0) copy.write(buffer, 0, n);
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(cached)) throw new IOException("cache " + cached);
    }
}
