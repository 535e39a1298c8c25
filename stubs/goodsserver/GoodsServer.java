/*
 * Stand-in for the goods server (not to be had here), on the JDK's own HTTP server:
 *   POST /goods/updateProduct  stores a product's images and video in DATA_DIR/products
 *   POST /goods/getStsInfo     issues temporary upload credentials, valid for an hour
 *   POST /vod/upload           the VOD upload service: stores a file for a valid token
 *   GET  /files/NAME           serves DATA_DIR/files/NAME
 * Start: java stubs/goodsserver/GoodsServer.java PORT DATA_DIR
 */
package goodsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class GoodsServer {

    private static final long TOKEN_SECONDS = 3600;

    private final File products;
    private final File files;
    private final SecureRandom random = new SecureRandom();
    /** accessKeyId -> {secretToken, expireTime} of the credentials issued. */
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();

    private GoodsServer(File dataDir) {
        products = new File(dataDir, "products");
        files = new File(dataDir, "files");
        products.mkdirs();
        files.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("goods server on port " + args[0]);
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        final GoodsServer goods = new GoodsServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/goods/updateProduct")) {
                    goods.updateProduct(exchange);
                } else if (path.equals("/goods/getStsInfo")) {
                    goods.getStsInfo(exchange);
                } else if (path.equals("/vod/upload")) {
                    goods.upload(exchange);
                } else if (path.startsWith("/files/")) {
                    goods.serveFile(exchange);
                } else {
                    reply(exchange, 404, json("success", false, "msg", "not found"));
                }
            }
        });
        server.start();
        return server;
    }

    private void updateProduct(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        String code = form.get("product.code");
        if (code == null || code.isEmpty()) {
            reply(exchange, 200, json("success", false, "msg", "产品编码不能为空"));
            return;
        }
        Properties product = new Properties();
        product.putAll(form);
        Writer writer = new OutputStreamWriter(new FileOutputStream(
                new File(products, code.replaceAll("[^\\w.-]", "_") + ".properties")), "UTF-8");
        product.store(writer, null);
        writer.close();
        System.out.println("updateProduct " + form);
        reply(exchange, 200, json("success", true));
    }

    private void getStsInfo(HttpExchange exchange) throws IOException {
        String accessKeyId = "STS." + randomHex(8);
        String secretToken = randomHex(32);
        String expireTime = Instant.now().plusSeconds(TOKEN_SECONDS).toString();
        issued.put(accessKeyId, new String[]{secretToken, expireTime});
        reply(exchange, 200, json("success", true, "accessKeyId", accessKeyId, "accessKeySecret", randomHex(16),
                "secretToken", secretToken, "expireTime", expireTime));
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String[] credentials = issued.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Access-Key-Id")));
        if (credentials == null || !credentials[0].equals(exchange.getRequestHeaders().getFirst("X-Security-Token"))
                || Instant.now().isAfter(Instant.parse(credentials[1]))) {
            reply(exchange, 403, json("code", "InvalidSecurityToken", "message", "token missing, unknown or expired"));
            return;
        }
        String name = new File(URLDecoder.decode(String.valueOf(exchange.getRequestHeaders().getFirst("X-File-Name")),
                "UTF-8")).getName();
        String object = randomHex(8) + "_" + name;
        Files.write(new File(files, object).toPath(), body);
        String videoid = randomHex(16);
        System.out.println("upload " + object + " (" + body.length + " bytes) videoid " + videoid + " title "
                + URLDecoder.decode(String.valueOf(exchange.getRequestHeaders().getFirst("X-Title")), "UTF-8"));
        String host = exchange.getRequestHeaders().getFirst("Host");
        reply(exchange, 200, json("imageUrl", "http://" + host + "/files/" + object, "videoid", videoid, "object", object));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(files, new File(exchange.getRequestURI().getPath()).getName());
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
            reply(exchange, 404, json("success", false, "msg", "not found"));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** A JSON object from name, value pairs; values are strings or booleans. */
    private static String json(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(pairs[i].toString())).append(':')
                    .append(pairs[i + 1] instanceof String ? quote((String) pairs[i + 1]) : pairs[i + 1]);
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] data = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
