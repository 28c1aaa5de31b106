/*
 * Stand-in for the maker's catalogue server, which can't be had here. It serves one catalogue
 * file over HTTP on loopback at the path of Constants.DB_URL, and 404 for any other path. The app
 * reaches it through the JVM's http.proxyHost/http.proxyPort settings, so it also takes the proxy
 * form of a request line (an absolute URL). Run alone: java stubs/catalogue/CatalogueServer.java FILE PORT
 */
package catalogue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CatalogueServer {
    public static final String PATH = "/__android__/catalogues.sqlite";
    private static final int CHUNK_SIZE = 1024;

    private final ServerSocket m_Socket;
    private volatile File m_File;
    private final int m_ChunkDelayMillis;

    /**
     * Port 0 takes a free one. A chunk delay above 0 pauses after every 1 KB sent, as a slow
     * network would.
     */
    public CatalogueServer(File file, int port, int chunkDelayMillis) throws IOException {
        m_File = file;
        m_ChunkDelayMillis = chunkDelayMillis;
        m_Socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "catalogue-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return m_Socket.getLocalPort();
    }

    /** The file served from the next request on. */
    public void setFile(File file) {
        m_File = file;
    }

    public void stop() throws IOException {
        m_Socket.close();
    }

    private void acceptLoop() {
        while (!m_Socket.isClosed()) {
            try {
                Socket client = m_Socket.accept();
                Thread worker = new Thread(() -> serve(client), "catalogue-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 3 || !PATH.equals(pathOf(parts[1])) || !m_File.isFile()) {
                out.write(("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            byte[] data = Files.readAllBytes(m_File.toPath());
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + data.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            for (int offset = 0; offset < data.length; offset += CHUNK_SIZE) {
                out.write(data, offset, Math.min(CHUNK_SIZE, data.length - offset));
                out.flush();
                if (m_ChunkDelayMillis > 0) {
                    Thread.sleep(m_ChunkDelayMillis);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    /** "http://host/path?q" (proxy form) or "/path?q" (origin form) gives "/path". */
    private static String pathOf(String target) {
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', "http://".length());
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int query = target.indexOf('?');
        return query < 0 ? target : target.substring(0, query);
    }

    public static void main(String[] args) throws Exception {
        CatalogueServer server = new CatalogueServer(new File(args[0]), Integer.parseInt(args[1]), 0);
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getPort() + PATH);
        Thread.currentThread().join();
    }
}
