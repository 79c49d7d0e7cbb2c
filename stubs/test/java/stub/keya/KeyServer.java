package stub.keya;

import com.ixtanix.nfc.HexUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stub.r30.Keys;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the M1 key server (stubs/): HTTPS on 127.0.0.1, with a certificate for that address
 * made by the JDK's keytool, which the phone is made to trust as it trusts the real server's. POST /business/keya/keya with s0b1,
 * s0b2 and uid answers {"flag":0,"result":"keyA2,keyA6"}, the keys of sectors 2 and 6 by the
 * issuer's scheme, or a negative flag with a message for a request it can't use.
 */
public class KeyServer {
    private static final char[] PASSWORD = "keyserver".toCharArray();
    private final HttpsServer server;

    public KeyServer() throws Exception {
        SSLContext tls = tls();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/business/keya/keya", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
    }

    /** The address to give the app's keya.server setting. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The certificate and its key, which serve as key and as trust alike. */
    private static SSLContext tls() throws Exception {
        File store = File.createTempFile("keya", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keyalg", "EC",
                "-alias", "keya", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    public void stop() {
        server.stop(0);
    }

    static String answer(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        try {
            byte[] s0b1 = HexUtil.decodeHex(params.get("s0b1"));
            byte[] s0b2 = HexUtil.decodeHex(params.get("s0b2"));
            byte[] uid = HexUtil.decodeHex(params.get("uid"));
            return "{\"flag\":0,\"result\":\"" + HexUtil.encodeHexStr(Keys.keyA(Keys.dataA(s0b1, s0b2, uid, 2)))
                    + "," + HexUtil.encodeHexStr(Keys.keyA(Keys.dataA(s0b1, s0b2, uid, 6))) + "\"}";
        } catch (RuntimeException e) {
            return "{\"flag\":-1,\"result\":\"参数错误\"}";
        }
    }
}
