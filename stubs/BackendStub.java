// Stand-in for the app's servers (api.app.example, api.platform.example, updates.example), which
// can't be reached here. Not part of the app; run from the project's root, after a build:
//   java stubs/BackendStub.java [settings file, default stubs/backend.properties]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HexFormat;
import java.util.Properties;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {
    static final Properties settings = new Properties();

    public static void main(String[] args) throws Exception {
        try (var in = new FileInputStream(args.length > 0 ? args[0] : "stubs/backend.properties")) {
            settings.load(in);
        }
        settings.putAll(System.getProperties());
        char[] password = settings.getProperty("keystore.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (var in = new FileInputStream(settings.getProperty("keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(settings.getProperty("address"),
                Integer.parseInt(settings.getProperty("port"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", BackendStub::handle);
        server.start();
        System.out.println("listening on " + server.getAddress());
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply = new byte[0];
        int status = 404;
        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/fcm-tokens")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String key = settings.getProperty("key." + host);
            String signature = exchange.getRequestHeaders().getFirst("X-Super-Platform-Signature");
            status = 403;
            if (key != null && hmacSha1(body, key).equals(signature)) {
                status = 200;
                record(host + " " + body);
            }
        } else if (exchange.getRequestMethod().equals("GET")) {
            Path file = Path.of(settings.getProperty("files"), path);
            if (Files.isRegularFile(file)) {
                status = 200;
                reply = Files.readAllBytes(file);
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    static synchronized void record(String line) throws java.io.IOException {
        Path data = Path.of(settings.getProperty("data"));
        Files.createDirectories(data);
        Files.writeString(data.resolve("fcm-tokens.txt"), line + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("recorded " + line);
    }

    static String hmacSha1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
