/*
 * Stand-in for the servers that the app calls and that can't be had here: the news site (its RSS
 * pages, article pages and images), the advert service (get_pub.php and the impression script) and
 * the information service (get_inform.php). One HTTP server on 127.0.0.1:80; stubs/hosts points the
 * host names of the app's code at it. It answers with what it was given: the test that starts it,
 * or the data files of stubs/data for the start command.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandIn {
    /** One request as it arrived: its method, host name, path and decoded query or form parameters. */
    public record Request(String method, String host, String path, Map<String, String> params) { }

    /** The articles of each category, in feed order: keys categorie, titre, date, image, texte. */
    public final Map<String, List<Map<String, String>>> articles = new ConcurrentHashMap<>();
    /** The adverts that get_pub.php answers: keys libelle, videoid, lien, titre. */
    public final List<Map<String, String>> pubs = new CopyOnWriteArrayList<>();
    /** The rows that get_inform.php answers, keyed by the fourteen names the app reads. */
    public final List<Map<String, String>> inform = new CopyOnWriteArrayList<>();
    /** How often the impression script received each Idpub. */
    public final Map<String, Integer> impressions = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    private StandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::answer);
        server.start();
    }

    public static StandIn start() throws IOException {
        return new StandIn();
    }

    /** Starts with the articles, adverts and information rows of the data files in dir. */
    public static StandIn start(Path dir) throws IOException {
        StandIn standIn = new StandIn();
        for (Map<String, String> article : table(dir.resolve("articles.tsv"))) {
            standIn.article(article);
        }
        standIn.pubs.addAll(table(dir.resolve("pubs.tsv")));
        standIn.inform.addAll(table(dir.resolve("inform.tsv")));
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an article, with the keys categorie, titre, date (RFC 822), image ("oui" or not), texte and optionally auteur. */
    public void article(Map<String, String> article) {
        articles.computeIfAbsent(article.get("categorie"), c -> new CopyOnWriteArrayList<>()).add(article);
    }

    /** A tab-separated file whose first line names the columns. */
    static List<Map<String, String>> table(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] keys = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) {
                row.put(keys[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
        params.putAll(decode(form));
        String host = exchange.getRequestHeaders().getFirst("Host");
        requests.add(new Request(exchange.getRequestMethod(), host, path, params));
        String site = "http://" + host;
        try {
            String[] parts = path.split("/");
            if (path.startsWith("/index.php/info/") && parts.length == 4 && !"feed".equals(params.get("format"))) {
                send(exchange, 200, "text/html", "<html><body><h1>" + parts[3] + "</h1></body></html>\n");
            } else if (path.startsWith("/index.php/info/") && parts.length == 4) {
                send(exchange, 200, "application/rss+xml", rss(site, parts[3], Integer.parseInt(params.getOrDefault("start", "0"))));
            } else if (path.startsWith("/index.php/info/") && parts.length == 5) {
                send(exchange, 200, "text/html", page(articles.get(parts[3]).get(Integer.parseInt(parts[4]))));
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.endsWith("/get_pub.php")) {
                send(exchange, 200, "application/json", json("pub", pubs));
            } else if (path.endsWith("/script_impression.php")) {
                impressions.merge(params.get("Idpub"), 1, Integer::sum);
                send(exchange, 200, "application/json", "{\"success\":1}");
            } else if (path.endsWith("/get_inform.php")) {
                send(exchange, 200, "application/json", json("info", inform));
            } else {
                send(exchange, 404, "text/plain", "introuvable");
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 404, "text/plain", "introuvable: " + e);
        }
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /**
     * An RSS 2.0 page of the category's articles from start on, ten at most. An article's optional
     * key auteur gives its author's text; an empty one leaves the author element out.
     */
    private String rss(String site, String categorie, int start) {
        List<Map<String, String>> all = articles.getOrDefault(categorie, List.of());
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>\n<title>"
                + categorie + "</title><link>" + site + "/index.php/info/" + categorie + "</link>\n");
        for (int i = start; i < Math.min(start + 10, all.size()); i++) {
            Map<String, String> a = all.get(i);
            String image = "oui".equals(a.get("image"))
                    ? "<div class=\"K2FeedImage\"><img src=\"" + site + "/images/" + categorie + "-" + i + ".png\" alt=\"" + a.get("titre") + "\" /></div>"
                    : "";
            rss.append("<item><title>").append(a.get("titre")).append("</title>")
                    .append("<link>").append(site).append("/index.php/info/").append(categorie).append('/').append(i).append("</link>")
                    .append("<description><![CDATA[").append(image).append("<p>").append(a.get("texte")).append("</p>]]></description>")
                    .append(a.getOrDefault("auteur", "redaction@ortb.bj (R\u00e9daction)").isEmpty() ? ""
                            : "<author>" + a.getOrDefault("auteur", "redaction@ortb.bj (R\u00e9daction)") + "</author>")
                    .append("<pubDate>").append(a.get("date")).append("</pubDate></item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    /** The article's page, with the header, date and footer blocks that DetailActivity cuts. */
    private static String page(Map<String, String> a) {
        return "<html><head><title>" + a.get("titre") + "</title></head><body>\n"
                + "<!-- Body --><div id=\"menu\">Accueil | Infos | Direct</div>\n"
                + "<!-- Begin Content -->\n"
                + "<!-- Date created --><span class=\"itemDateCreated\">" + a.get("date") + "</span>\n"
                + "<!-- Item title --><h2>" + a.get("titre") + "</h2>\n"
                + "<div class=\"itemFullText\"><p>" + a.get("texte") + "</p></div>\n"
                + "<div class=\"itemBackToTop\"><a href=\"#top\">Haut de page</a></div><div id=\"pied\">Tous droits r\u00e9serv\u00e9s</div>\n"
                + "</body></html>\n";
    }

    /** A small image of one colour, taken from its path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** {"success":1,key:[rows]} when there are rows, else {"success":0}. */
    private static String json(String key, List<Map<String, String>> rows) throws JSONException {
        if (rows.isEmpty()) {
            return new JSONObject().put("success", 0).toString();
        }
        JSONArray array = new JSONArray();
        for (Map<String, String> row : rows) {
            array.put(new JSONObject(row));
        }
        return new JSONObject().put("success", 1).put(key, array).toString();
    }

    private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + (body instanceof String ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
