/*
 * Serves JSON on a local HttpServer. Each request rereads and parses the data file, then the last
 * path segment picks config, account, statistics, sign-in or a one-colour 64x64 PNG avatar. Any
 * exception becomes a bare 500.
 */
package forum;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Stand-in for the forum server (the forum API of ForumManager): answers config, account,
 * statistics and sign-in on 127.0.0.1, each computed from its data file, read afresh for every
 * request, and serves the members' avatars. Run: ForumServer DATA_FILE PORT.
 */
public final class ForumServer
{
    static final class Data
    {
        Map<String, String> flags;
        List<Member> members;
        List<Topic> threads;
        Online online;
    }

    static final class Member
    {
        String id;
        String name;
        String password;
        String avatar;
    }

    static final class Topic
    {
        String title;
        List<String> posts;
    }

    static final class Online
    {
        List<String> members;
        int guests;
    }

    private static final Gson gson = new Gson();

    public static void main(String[] args) throws IOException
    {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Forum server stand-in on http://127.0.0.1:" + args[1]);
    }

    public static HttpServer start(final Path dataFile, int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try
            {
                answer(exchange, gson.fromJson(Files.readString(dataFile), Data.class));
            }
            catch (Exception e)
            {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Data data) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        switch (path.substring(path.lastIndexOf('/')))
        {
            case "/config":
                send(exchange, success(data.flags));
                break;
            case "/account":
                Member member = find(data, m -> m.id.equals(query.get("userId")));
                send(exchange, member == null ? failure("No member has that id.") : success(user(exchange, member)));
                break;
            case "/statistics":
                send(exchange, "1".equals(data.flags.get("closed")) ? failure("This forum is closed.") : success(statistics(data)));
                break;
            case "/signin":
                Map<String, String> body;
                try (InputStream in = exchange.getRequestBody())
                {
                    body = form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                Member signedIn = find(data, m -> m.name.equals(body.get("userName")) && m.password.equals(body.get("password")));
                send(exchange, signedIn == null ? failure("Wrong user name or password.") : success(user(exchange, signedIn)));
                break;
            case "/avatar":
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Color color = Color.decode(find(data, m -> m.id.equals(query.get("userId"))).avatar);
                for (int x = 0; x < 64; x++)
                    for (int y = 0; y < 64; y++)
                        image.setRGB(x, y, color.getRGB());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
        }
    }

    /**
     * The counts the data holds: threads, posts and the members who posted need its threads,
     * members its members, and who is online its online part.
     */
    private static Map<String, Integer> statistics(Data data)
    {
        Map<String, Integer> statistics = new LinkedHashMap<>();
        if (data.threads != null)
        {
            Set<String> posters = new HashSet<>();
            int posts = 0;
            for (Topic thread : data.threads)
            {
                posts += thread.posts.size();
                posters.addAll(thread.posts);
            }
            statistics.put("totalThreads", data.threads.size());
            statistics.put("totalPosts", posts);
            statistics.put("activeMembers", posters.size());
        }
        if (data.members != null)
            statistics.put("totalMembers", data.members.size());
        if (data.online != null)
        {
            statistics.put("totalOnline", data.online.members.size() + data.online.guests);
            statistics.put("guestOnline", data.online.guests);
        }
        return statistics;
    }

    private static Map<String, String> user(HttpExchange exchange, Member member)
    {
        Map<String, String> user = new HashMap<>();
        user.put("userId", member.id);
        user.put("userName", member.name);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        user.put("avatarUrl", base.substring(0, base.lastIndexOf('/')) + "/avatar?userId=" + member.id);
        return user;
    }

    private static Member find(Data data, java.util.function.Predicate<Member> test)
    {
        return data.members == null ? null : data.members.stream().filter(test).findFirst().orElse(null);
    }

    private static Map<String, String> form(String encoded)
    {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null)
        {
            for (String field : encoded.split("&"))
            {
                // Splitting at the first "=" only keeps later "=" in the value, so "a=1=2&b" gives
                // a to "1=2" and b to "".
                String[] pair = field.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, Object> success(Object data)
    {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> failure(String message)
    {
        Map<String, Object> result = new HashMap<>();
        result.put("success", false);
        result.put("message", message);
        return result;
    }

    private static void send(HttpExchange exchange, Object answer) throws IOException
    {
        byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        exchange.getResponseBody().write(json);
    }
}
