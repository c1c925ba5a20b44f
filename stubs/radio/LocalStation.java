/*
 * Stand-in for an internet radio station: a small HTTP server on this machine's loopback that
 * streams a short MP3 over and over, with ICY metadata (the stream title) when the client asks for
 * it. It serves a bounded number of listeners for a bounded time, then stops by itself.
 */
package radio;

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
import java.nio.file.Files;

public class LocalStation implements Closeable {
    private static final int META_INTERVAL = 4096;
    private static final int MAX_LISTENERS = 20;
    private static final int MAX_LOOPS = 30;
    private static final long LIFETIME_MS = 5 * 60 * 1000;

    private final byte[] mp3;
    private final String title;
    private final ServerSocket server;

    /** Streams the given MP3; a null title sends no stream title. */
    public LocalStation(File mp3, String title) throws IOException {
        this.mp3 = Files.readAllBytes(mp3.toPath());
        this.title = title;
        this.server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::serve, "local-station");
        accept.setDaemon(true);
        accept.start();
    }

    /** Makes a few seconds of tone as MP3 with ffmpeg, in the folder, and streams it. */
    public static LocalStation withTone(File folder, String title) throws IOException, InterruptedException {
        folder.mkdirs();
        File mp3 = File.createTempFile("station", ".mp3", folder);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=4",
                "-ac", "2", "-b:a", "128k", mp3.getAbsolutePath()).redirectErrorStream(true).start();
        ffmpeg.getInputStream().readAllBytes();
        if (ffmpeg.waitFor() != 0) throw new IOException("ffmpeg could not make the station's MP3");
        return new LocalStation(mp3, title);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/stream.mp3";
    }

    private void serve() {
        long end = System.currentTimeMillis() + LIFETIME_MS;
        try {
            server.setSoTimeout(1000);
            for (int listeners = 0; listeners < MAX_LISTENERS && System.currentTimeMillis() < end; ) {
                try {
                    Socket client = server.accept();
                    listeners++;
                    Thread stream = new Thread(() -> stream(client), "local-station-listener");
                    stream.setDaemon(true);
                    stream.start();
                } catch (java.net.SocketTimeoutException ignored) {
                }
            }
        } catch (IOException ignored) {
        } finally {
            close();
        }
    }

    private void stream(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(10000);
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean icy = false;
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine())
                icy |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            OutputStream out = socket.getOutputStream();
            String headers = "HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Local station\r\n"
                    + (icy ? "icy-metaint: " + META_INTERVAL + "\r\n" : "") + "\r\n";
            out.write(headers.getBytes(StandardCharsets.ISO_8859_1));
            int sinceMeta = 0;
            for (int loop = 0; loop < MAX_LOOPS; loop++) {
                for (int at = 0; at < mp3.length; ) {
                    int n = icy ? Math.min(META_INTERVAL - sinceMeta, mp3.length - at) : mp3.length - at;
                    out.write(mp3, at, n);
                    at += n;
                    sinceMeta += n;
                    if (icy && sinceMeta == META_INTERVAL) {
                        out.write(metadataBlock());
                        sinceMeta = 0;
                    }
                }
            }
            out.flush();
        } catch (IOException ignored) {
            // The listener went away.
        }
    }

    /** One length byte (in 16-byte units), then StreamTitle='...'; padded with zeros. */
    private byte[] metadataBlock() {
        byte[] text = ("StreamTitle='" + (title == null ? "" : title) + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }
}
