package stub.keya;

import com.ixtanix.nfc.HexUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stub.r30.Keys;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the M1 key server (stubs/): HTTP on 127.0.0.1. POST /business/keya/keya with s0b1,
 * s0b2 and uid answers {"flag":0,"result":"keyA2,keyA6"}, the keys of sectors 2 and 6 by the
 * issuer's scheme, or a negative flag with a message for a request it can't use.
 */
public class KeyServer {
    private final HttpServer server;

    public KeyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
        return "http://127.0.0.1:" + server.getAddress().getPort();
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
