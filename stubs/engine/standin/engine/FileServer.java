// Stands in for the cloud service's download of backed-up files, which the native engine library
// (RalrorelTrueImageEngine) hands the app as URLs: the Store's folder served over HTTP on the
// loopback address, since the app reads videos through OkHttp.
package standin.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server per store folder, on 127.0.0.1 and a free port, started on first use. It answers GET
 * with the file's bytes and their type, or with the part a "Range: bytes=first-[last]" header asks
 * for; a file handed out with a speed is sent at that speed.
 */
class FileServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static FileServer server;

    private final File root;
    private final HttpServer http;
    /** Bytes per second, by file. */
    private final Map<File, Integer> speeds = new ConcurrentHashMap<>();

    private FileServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-files");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /** The http:// address of a file under the store's root folder. */
    static synchronized String url(File root, File file) {
        return url(root, file, 0);
    }

    /** The http:// address of a file under the store's root folder, sent at this many bytes per second (0: at once). */
    static synchronized String url(File root, File file, int bytesPerSecond) {
        try {
            if (server == null || !server.root.equals(root.getCanonicalFile())) {
                server = new FileServer(root);
            }
            if (bytesPerSecond > 0) {
                server.speeds.put(file.getCanonicalFile(), bytesPerSecond);
            }
            String path = server.root.toURI().relativize(file.getCanonicalFile().toURI()).getPath();
            return new URI("http", null, "127.0.0.1", server.http.getAddress().getPort(), "/" + path, null, null).toASCIIString();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot serve " + file, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long length = file.length();
            long first = 0;
            long last = length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            boolean partial = matcher != null && matcher.matches();
            if (partial) {
                first = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    last = Math.min(last, Long.parseLong(matcher.group(2)));
                }
                if (first > last) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            int speed = speeds.getOrDefault(file, 0);
            exchange.sendResponseHeaders(partial ? 206 : 200, last - first + 1 > 0 ? last - first + 1 : -1);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(first);
                byte[] buffer = new byte[speed > 0 ? Math.max(speed / 32, 1) : 64 * 1024];
                for (long left = last - first + 1; left > 0; ) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                    if (speed > 0) {
                        out.flush();
                        Thread.sleep(1000L * read / speed);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } finally {
            exchange.close();
        }
    }
}
