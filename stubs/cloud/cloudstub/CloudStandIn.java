// A stand-in for the farm's cloud server, which can't be had here: HTTPS on localhost, plain files per farm.
// <dataDir>/<FarmID>/<tbl>.json holds the rows of a table the app downloads ({..},{..} with no brackets);
// each document the app uploads is appended to <dataDir>/<FarmID>/<Format>.json; <dataDir>/<name>.apk is the app update.
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudStandIn {
    private final HttpsServer server;
    private final Path dataDir;

    private CloudStandIn(HttpsServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static CloudStandIn start(int port, Path dataDir, Path keyStore) {
        try {
            char[] pwd = "changeit".toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(keyStore.toFile(), pwd), pwd);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            CloudStandIn cloud = new CloudStandIn(server, dataDir);
            server.createContext("/", cloud::handle);
            server.start();
            return cloud;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        String query = x.getRequestURI().getQuery();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i).toLowerCase(), kv.substring(i + 1));
        }
        if (path.equalsIgnoreCase("/androidregisterdevice.aspx")) {
            // Device registration is the licence: never granted here (RegisterDevice.java shows statusreason)
            reply(x, 200, b64("{\"status\":\"FAIL\",\"statusreason\":\"This device is not licensed for farm "
                    + p.getOrDefault("f", "") + ". Please contact the farm office.\"}"));
        } else if (path.equalsIgnoreCase("/androidJSON.aspx")) {
            Path f = dataDir.resolve(p.getOrDefault("farmid", "")).resolve(p.getOrDefault("tbl", "") + ".json");
            if (x.getRequestMethod().equalsIgnoreCase("POST")) {
                Files.createDirectories(f.getParent());
                Files.write(f, (new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                reply(x, 200, b64("{\"status\":\"OK\",\"statusreason\":\"\"}"));
            } else {
                reply(x, 200, b64(Files.isRegularFile(f) ? Files.readString(f).strip() : ""));
            }
        } else if (path.toLowerCase().endsWith(".apk") && Files.isRegularFile(dataDir.resolve(path.substring(1)))) {
            reply(x, 200, Files.readAllBytes(dataDir.resolve(path.substring(1))));
        } else {
            reply(x, 404, new byte[0]);
        }
    }

    private static byte[] b64(String s) {
        return Base64.getEncoder().encode(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange x, int code, byte[] body) throws IOException {
        x.sendResponseHeaders(code, 0);
        x.getResponseBody().write(body);
        x.close();
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
        System.out.println("Cloud stand-in on https://localhost:" + args[0] + "/ serving " + args[1]);
    }
}
