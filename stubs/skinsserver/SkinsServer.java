// Stand-in for the community skins server: serves the sample skins of stubs/skinsserver/skins on 127.0.0.1.
package skinsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Skin id i (1..COUNT) uses sample (i - 1) % samples, a line "Name|tag tag" of skins/index.txt with
 * the PNG skins/name.png. The id list is a fixed shuffle of the ids (the "most popular" order).
 * GET cacheskins/community.txt, api/skins?ids=1,2 (JSON SkinsData), community/Preview/{id}.png,
 * community/Skins/{id}.png, api/search?q=word&offset=n (pages of PAGE, total in X-Total-Count),
 * api/top (tags shared by several samples).
 */
public class SkinsServer {

    public static final int COUNT = 120;
    public static final int PAGE = 20;
    private static final Path DIR = Paths.get("stubs/skinsserver/skins");
    private final List<String[]> mSamples = new ArrayList<>();
    private final List<Integer> mOrder = new ArrayList<>();
    private final HttpServer mServer;
    private final List<String> mSearches = new CopyOnWriteArrayList<>();
    private volatile long mSearchDelay;
    private volatile String mIdsEnd = "";

    public static SkinsServer start() {
        try {
            return new SkinsServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SkinsServer() throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("index.txt"))) {
            if (!line.isEmpty()) mSamples.add(line.split("\\|"));
        }
        for (int k = 0; k < COUNT; k++) mOrder.add(k * 37 % COUNT + 1);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        System.setProperty("skins.server", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The search requests received so far, each as "word@offset". */
    public List<String> searches() {
        return mSearches;
    }

    /** Makes each search answer wait this long, as a slow server does. */
    public void delaySearches(long millis) {
        mSearchDelay = millis;
    }

    /** Ends the id list with this text, as a list file saved with a final newline is. */
    public void endIdsWith(String end) {
        mIdsEnd = end;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String type = "application/json";
        byte[] body = null;
        if (path.equals("/cacheskins/community.txt")) {
            type = "text/plain";
            StringBuilder ids = new StringBuilder();
            for (int id : mOrder) ids.append(ids.length() > 0 ? " " : "").append(id);
            body = ids.append(mIdsEnd).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/community/(Preview|Skins)/\\d+\\.png")) {
            int id = Integer.parseInt(path.replaceAll("\\D", ""));
            if (id >= 1 && id <= COUNT) {
                type = "image/png";
                body = Files.readAllBytes(DIR.resolve(sample(id)[0].toLowerCase() + ".png"));
            }
        } else if (path.equals("/api/skins")) {
            List<Integer> ids = new ArrayList<>();
            for (String id : query.getOrDefault("ids", "").split(",")) {
                if (!id.isEmpty()) ids.add(Integer.parseInt(id));
            }
            body = skins(ids);
        } else if (path.equals("/api/search")) {
            String word = query.getOrDefault("q", "").toLowerCase().trim();
            mSearches.add(word + "@" + query.getOrDefault("offset", "0"));
            try {
                Thread.sleep(mSearchDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            List<Integer> found = new ArrayList<>();
            for (int id : mOrder) {
                String[] s = sample(id);
                if (!word.isEmpty() && (s[0] + " " + s[1]).toLowerCase().contains(word)) found.add(id);
            }
            int offset = Math.min(found.size(), Integer.parseInt(query.getOrDefault("offset", "0")));
            exchange.getResponseHeaders().add("X-Total-Count", String.valueOf(found.size()));
            body = skins(found.subList(offset, Math.min(found.size(), offset + PAGE)));
        } else if (path.equals("/api/top")) {
            Map<String, Integer> tags = new LinkedHashMap<>();
            for (String[] s : mSamples) {
                for (String tag : s[1].split(" ")) tags.merge(tag, 1, Integer::sum);
            }
            StringBuilder json = new StringBuilder("[");
            for (Map.Entry<String, Integer> tag : tags.entrySet()) {
                if (tag.getValue() > 1) json.append(json.length() > 1 ? "," : "").append("{\"queries\":\"").append(tag.getKey()).append("\"}");
            }
            body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String[] sample(int id) {
        return mSamples.get((id - 1) % mSamples.size());
    }

    private byte[] skins(List<Integer> ids) {
        StringBuilder json = new StringBuilder("[");
        for (int id : ids) {
            json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(id).append("\",\"preview\":\"").append(id).append(".png\"}");
        }
        return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
    }
}
