// Stand-in for the pack download server, which cannot be reached here: a small HTTP file server
// for /iap/android/google/<pack>.zip. Each zip holds <pack>/p<id>.png, one plain placeholder image
// for every stance id of the pack. It answers HEAD with the Content-Length and GET with the file;
// anything else is 404. Point the app's "download_url" preference at http://127.0.0.1:<port>/iap/android/google/.
package downloads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PackServer {

    public static final String PATH = "/iap/android/google/";

    /** Pack name and its first and last stance id. */
    private static final Object[][] PACKS = {
            {"originals", 1, 106}, {"pro", 107, 140}, {"ancient", 141, 170},
            {"summer", 171, 200}, {"master", 201, 230}};

    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    public PackServer(int port) throws IOException {
        for (Object[] pack : PACKS) {
            files.put(PATH + pack[0] + ".zip", zip((String) pack[0], (Integer) pack[1], (Integer) pack[2]));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath());
        String method = exchange.getRequestMethod();
        if (file == null || !(method.equals("GET") || method.equals("HEAD"))) {
            exchange.sendResponseHeaders(404, -1);
        } else if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        }
        exchange.close();
    }

    private static byte[] zip(String name, int first, int last) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int id = first; id <= last; id++) {
                zip.putNextEntry(new ZipEntry(name + "/p" + id + ".png"));
                zip.write(placeholder(id));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A plain image of one colour, its hue taken from the id. */
    private static byte[] placeholder(int id) throws IOException {
        BufferedImage image = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id / 230f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        PackServer server = new PackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving packs at " + server.getBaseUrl());
    }
}
