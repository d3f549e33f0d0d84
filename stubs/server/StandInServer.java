// Stand-in for the app's three servers, which can't be reached from here: the effect API
// (http://api.example/Boo/getdata_api.php), the thumbnails (http://content.example/thumb/) and the
// preview clips and template zips (http://media-host.example/Boo/video/, /Boo/zips/). It answers
// the absolute-URI requests that the JVM's http.proxyHost/http.proxyPort send it, by host and path,
// from the data in stubs/server/data: effects.tsv lists the effects, thumb/ and video/ hold the
// files, templates/<name>/ the template folders, zipped on request. Unknown paths answer 404.
// Run: java stubs/server/StandInServer.java [port]   (from the project's root; default port 8080)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    static final File DATA = new File(System.getProperty("standin.data", "stubs/server/data"));

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Stand-in server on 127.0.0.1:" + port);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String name = new File(path).getName();
        byte[] body = null;
        String type = "application/octet-stream";
        if (host.equals("api.example") && path.equals("/Boo/getdata_api.php") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            try {
                body = effectList(Integer.parseInt(form.get("datatype"))).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } catch (NumberFormatException e) {
                body = null;
            }
        } else if (host.equals("content.example") && path.startsWith("/thumb/")) {
            body = readFile(new File(DATA, "thumb/" + name));
            type = "image/png";
        } else if (host.equals("media-host.example") && path.startsWith("/Boo/video/")) {
            body = readFile(new File(DATA, "video/" + name));
            type = "video/mp4";
        } else if (host.equals("media-host.example") && path.startsWith("/Boo/zips/") && name.endsWith(".zip")) {
            body = zipTemplate(new File(DATA, "templates/" + name.substring(0, name.length() - 4)));
            type = "application/zip";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * datatype 0 lists every effect in the data's order; 1 to 4 the effects of the random, popular,
     * latest and long tab, shuffled, by downloads, by date added, and by the template's length.
     * Any other datatype gives an empty list.
     */
    static String effectList(int datatype) throws IOException {
        List<String[]> effects = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, "effects.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] effect = line.split("\t");
            if (line.startsWith("#") || effect.length < 9) {
                continue;
            }
            if (datatype == 0 || (datatype <= 4 && ("," + effect[8] + ",").contains("," + datatype + ","))) {
                effects.add(effect);
            }
        }
        if (datatype == 1) {
            Collections.shuffle(effects);
        } else if (datatype == 2) {
            effects.sort(Comparator.comparing((String[] effect) -> Integer.parseInt(effect[6])).reversed());
        } else if (datatype == 3) {
            effects.sort(Comparator.comparing((String[] effect) -> effect[7]).reversed());
        } else if (datatype == 4) {
            effects.sort(Comparator.comparing(StandInServer::templateSeconds).reversed());
        }
        StringBuilder json = new StringBuilder("{\"effect_list\":[");
        for (String[] effect : effects) {
            int width = Integer.parseInt(effect[4]), height = Integer.parseInt(effect[5]);
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append(String.format("{\"name\":\"%s\",\"thumb\":\"%s\",\"color\":\"%s\",\"zip\":\"%s\",\"width\":%d,\"height\":%d,\"ratio\":%s}",
                            effect[0], effect[1], effect[2], effect[3], width, height, (float) height / width));
        }
        return json.append("]}").toString();
    }

    /** The template's length: the last time marker of its config. */
    static int templateSeconds(String[] effect) {
        int seconds = 0;
        try {
            String config = new String(Files.readAllBytes(new File(DATA, "templates/" + effect[3].replace(".zip", "") + "/config.json").toPath()), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("\"time\"\\s*:\\s*(\\d+)").matcher(config);
            while (matcher.find()) {
                seconds = Integer.parseInt(matcher.group(1));
            }
        } catch (IOException e) {
            seconds = 0;
        }
        return seconds;
    }

    /** The template folder zipped, its entries under "name/". */
    static byte[] zipTemplate(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static byte[] readFile(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
