// Stands in for the app's backend: REST (/api/..., /contacts/export), uploads and images (/rest/...)
// and Socket.IO (/pubsub) on one port of 127.0.0.1, all state in memory.
package standin.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {
    private static final String NO_NAME = "e0a89fd1-edec-494e-af58-3bc40360ba13";
    private static final Gson GSON = new Gson();

    static final class Acc {
        String id = uuid(), email, password, provider, uid;
        JsonObject profile = new JsonObject();
        List<String> languages = new ArrayList<>(), habits = new ArrayList<>(), photos = new ArrayList<>();
        Map<String, Long> friends = new HashMap<>(), follows = new HashMap<>();
        Set<String> invites = new HashSet<>(), dismissedPeople = new HashSet<>(), dismissedBloggers = new HashSet<>();
    }

    static final class Post {
        String id = uuid(), acc, text, shared;
        JsonElement image, location;
        long created = System.currentTimeMillis();
        Set<String> likes = new HashSet<>(), appreciations = new HashSet<>();
        List<String[]> comments = new ArrayList<>();
    }

    static final class Note {
        String id = uuid(), to, from, type, postId;
        boolean read;
    }

    static final class Msg {
        String id = uuid(), from, to;
        long created = System.currentTimeMillis();
        boolean read;
        JsonObject body;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private final int port;
    private final SocketIOServer io;
    private final Map<String, Acc> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonArray> contacts = new HashMap<>();
    private final Map<UUID, String> sockets = new ConcurrentHashMap<>();
    private final JsonArray languages = seed("en:English", "de:Deutsch", "fr:Français", "es:Español", "ru:Русский", "uk:Українська");
    private final JsonArray interests = seed("music:Music", "sport:Sport", "travel:Travel", "books:Books", "cooking:Cooking", "movies:Movies", "art:Art");

    private BackendServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext("/pubsub");
        config.setHttpCompression(false);
        config.setMaxHttpContentLength(64 << 20);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addAfter(HTTP_AGGREGATOR, "rest", new Rest());
            }
        });
        io.addDisconnectListener(client -> sockets.remove(client.getSessionId()));
        io.addEventListener("auth", String.class, (client, token, ack) -> {
            String acc;
            synchronized (this) {
                acc = token == null ? null : tokens.get(token);
            }
            if (acc == null) {
                client.sendEvent("auth_failed");
            } else {
                sockets.put(client.getSessionId(), acc);
                client.sendEvent("auth_success");
            }
        });
        io.addEventListener("typing", String.class, (client, chatId, ack) -> {
            String me = sockets.get(client.getSessionId());
            if (me != null) push(chatId, "typing", me);
        });
        io.addEventListener("read_messages", String.class, (client, chatId, ack) -> {
            String me = sockets.get(client.getSessionId());
            if (me != null) synchronized (this) {
                markRead(me, chatId);
            }
        });
    }

    public static BackendServer start(int port) {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        BackendServer server = new BackendServer(port);
        server.io.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        io.stop();
    }

    public synchronized String lastResetCode(String email) {
        return resetCodes.get(email);
    }

    /** The contacts sent to the export, as JSON. */
    public synchronized String exportedContacts() {
        return String.valueOf(contacts.get(""));
    }

    /** Whether a socket has authenticated as this account. */
    public boolean online(String account) {
        return sockets.containsValue(account);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    private final class Rest extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/pubsub")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            int code = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            try {
                Object res;
                synchronized (BackendServer.this) {
                    res = new Call(req).handle();
                }
                if (res instanceof byte[]) {
                    out = (byte[]) res;
                    type = out.length > 1 && out[1] == 'P' ? "image/png" : "image/jpeg";
                } else {
                    out = GSON.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Fail f) {
                code = f.code;
                out = ("{\"error\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = "{\"error\":500}".getBytes(StandardCharsets.UTF_8);
            } finally {
                req.release();
            }
            FullHttpResponse resp = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(code), Unpooled.wrappedBuffer(out));
            resp.headers().set("Content-Type", type).set("Content-Length", out.length).set("Connection", "close");
            ctx.channel().writeAndFlush(resp).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private final class Call {
        final FullHttpRequest req;
        final String method, body;
        final String[] seg;
        final Map<String, List<String>> query;
        final Acc me;

        Call(FullHttpRequest req) {
            this.req = req;
            QueryStringDecoder d = new QueryStringDecoder(req.uri());
            method = req.method().name();
            seg = d.path().replaceAll("^/+|/+$", "").split("/");
            query = d.parameters();
            body = req.content().toString(StandardCharsets.UTF_8);
            String token = q("access_token");
            me = token == null ? null : accounts.get(tokens.get(token));
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        JsonObject filter(String name) {
            String f = q(name);
            return f == null ? new JsonObject() : JsonParser.parseString(f).getAsJsonObject();
        }

        JsonElement json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        }

        JsonObject obj() {
            return json().getAsJsonObject();
        }

        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!m.equals(method) || p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            return true;
        }

        Acc auth() {
            if (me == null) throw new Fail(401);
            return me;
        }

        void signed(String payload) {
            if (!hmac(payload).equals(req.headers().get("hmac"))) throw new Fail(403);
        }

        Object handle() throws IOException {
            if (method.equals("GET") && seg[0].equals("rest")) {
                byte[] f = files.get(String.join("/", seg));
                // A path that was never uploaded still gets an image rather than an error: a 32 by
                // 32 PNG filled with a colour from the hash of the request URI, so one URI always
                // yields the same colour.
                return f != null ? f : png(req.uri());
            }
            if (is("POST", "contacts/export")) {
                contacts.computeIfAbsent(me == null ? "" : me.id, k -> new JsonArray()).addAll(json().getAsJsonArray());
                return ok();
            }
            if (!seg[0].equals("api")) throw new Fail(404);
            JsonObject f;
            // accounts and sessions
            if (is("POST", "api/accounts")) {
                JsonObject b = obj();
                if (byEmail(str(b, "email")) != null) throw new Fail(422);
                Acc a = new Acc();
                a.email = str(b, "email");
                a.password = str(b, "password");
                a.provider = "email";
                a.profile.addProperty("name", NO_NAME);
                accounts.put(a.id, a);
                return session(a);
            }
            if (is("POST", "api/accounts/login")) {
                signed(body);
                JsonObject b = obj();
                Acc a = byEmail(str(b, "email"));
                if (a == null || a.password == null || !a.password.equals(str(b, "password"))) throw new Fail(401);
                return session(a);
            }
            if (is("POST", "api/accounts/facebook")) {
                JsonObject b = obj();
                String uid = str(b, "uid");
                // The Facebook token only has to be present and is never checked with Facebook, so
                // any uid and token pair logs in, and an unknown uid creates a new account.
                if (uid == null || str(b, "token") == null) throw new Fail(401);
                Acc a = accounts.values().stream().filter(x -> uid.equals(x.uid)).findFirst().orElse(null);
                if (a == null) {
                    a = new Acc();
                    a.uid = uid;
                    a.provider = "facebook";
                    a.profile.addProperty("name", NO_NAME);
                    accounts.put(a.id, a);
                }
                return session(a);
            }
            if (is("POST", "api/accounts/reset")) {
                Acc a = byEmail(str(obj(), "email"));
                if (a == null) throw new Fail(404);
                String code = String.format("%06d", new Random().nextInt(1000000));
                resetCodes.put(a.email, code);
                // The code is only printed and kept for lastResetCode; nothing is sent to the
                // address, so it is read back from there rather than from an email.
                System.out.println("Password reset code for " + a.email + ": " + code);
                return ok();
            }
            if (is("POST", "api/accounts/reset/code")) {
                signed(body);
                String code = str(obj(), "code");
                if (!resetCodes.containsValue(code)) throw new Fail(400);
                return new JsonPrimitive(code);
            }
            if (is("POST", "api/accounts/reset/*")) {
                signed(body);
                String email = resetCodes.entrySet().stream().filter(e -> e.getValue().equals(seg[3])).map(Map.Entry::getKey).findFirst().orElseThrow(() -> new Fail(400));
                byEmail(email).password = str(obj(), "newPassword");
                resetCodes.remove(email);
                return ok();
            }
            if (is("POST", "api/accounts/logout")) {
                auth();
                signed(body.isEmpty() ? "{}" : body);
                tokens.remove(q("access_token"));
                return ok();
            }
            if (is("DELETE", "api/accounts/me")) {
                String id = auth().id;
                accounts.remove(id);
                tokens.values().removeIf(id::equals);
                for (Acc a : accounts.values()) {
                    a.friends.remove(id);
                    a.follows.remove(id);
                    a.invites.remove(id);
                }
                posts.removeIf(p -> p.acc.equals(id));
                posts.removeIf(p -> p.shared != null && post(p.shared) == null);
                for (Post p : posts) {
                    p.likes.remove(id);
                    p.appreciations.remove(id);
                    p.comments.removeIf(c -> c[1].equals(id));
                }
                notes.removeIf(n -> n.to.equals(id) || n.from.equals(id));
                msgs.removeIf(m -> m.to.equals(id) || m.from.equals(id));
                return ok();
            }
            if (is("POST", "api/accounts/me/password")) {
                JsonObject b = obj();
                if (!str(b, "oldPassword").equals(auth().password)) throw new Fail(401);
                me.password = str(b, "newPassword");
                return session(me);
            }
            if (is("POST", "api/accounts/me/email")) {
                String email = str(obj(), "email");
                Acc other = byEmail(email);
                if (other != null && other != auth()) throw new Fail(422);
                auth().email = email;
                return session(me);
            }
            if (is("POST", "api/accounts/me/fcm")) {
                // The push token in the body is ignored and no Firebase Cloud Messaging message is
                // ever sent; events reach the app only through push to Socket.IO clients that
                // passed "auth".
                auth();
                return ok();
            }
            // profiles
            if (is("GET", "api/accounts/*/profile")) return profile(seg[2].equals("me") ? auth() : acc(seg[2]), auth());
            if (is("PATCH", "api/accounts/me/profile")) {
                for (Map.Entry<String, JsonElement> e : obj().entrySet()) auth().profile.add(e.getKey(), e.getValue());
                return profile(auth(), me);
            }
            if (is("PUT", "api/accounts/me/profile/languages")) {
                auth().languages = strings(json());
                return ok();
            }
            if (is("PUT", "api/accounts/me/profile/habits")) {
                auth().habits = strings(json());
                return ok();
            }
            if (is("PUT", "api/accounts/me/profile/photos")) {
                auth();
                signed(body);
                me.photos = strings(obj().get("photos"));
                return profile(me, me);
            }
            // friends and follows
            if (is("GET", "api/accounts/me/friends")) {
                List<Acc> l = auth().friends.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                        .map(e -> accounts.get(e.getKey())).collect(Collectors.toList());
                return page(l, filter("filter")).stream().map(a -> profile(a, me)).collect(toArray());
            }
            if (is("GET", "api/accounts/me/follows")) {
                List<Acc> l = auth().follows.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                        .map(e -> accounts.get(e.getKey())).collect(Collectors.toList());
                return page(l, filter("filter")).stream().map(a -> account(a, me)).collect(toArray());
            }
            if (is("POST", "api/accounts/*/invite")) {
                Acc a = acc(seg[2]);
                if (a.invites.contains(auth().id)) {
                    befriend(a, me);
                } else if (!me.friends.containsKey(a.id) && me.invites.add(a.id)) {
                    note(a.id, me.id, "friend_invite", null);
                }
                return ok();
            }
            if (is("POST", "api/accounts/*/accept")) {
                Acc a = acc(seg[2]);
                if (!a.invites.contains(auth().id)) throw new Fail(404);
                befriend(a, me);
                return ok();
            }
            if (is("DELETE", "api/accounts/*/connection") || is("DELETE", "api/accounts/me/friends/*")) {
                Acc a = acc(seg[seg.length == 5 ? 4 : 2]);
                auth().friends.remove(a.id);
                a.friends.remove(me.id);
                me.invites.remove(a.id);
                a.invites.remove(me.id);
                return ok();
            }
            if (is("POST", "api/accounts/*/follow")) {
                auth().follows.putIfAbsent(acc(seg[2]).id, System.currentTimeMillis());
                return ok();
            }
            if (is("DELETE", "api/accounts/*/follow")) {
                auth().follows.remove(acc(seg[2]).id);
                return ok();
            }
            // suggestions and search
            if (is("GET", "api/suggestions/friends")) {
                return page(others(auth()).filter(a -> !me.friends.containsKey(a.id) && !me.invites.contains(a.id) && !me.dismissedPeople.contains(a.id))
                        .collect(Collectors.toList()), filter("filter")).stream().map(a -> account(a, me)).collect(toArray());
            }
            if (is("GET", "api/suggestions/bloggers/*")) {
                String city = str(auth().profile, "currentCityId");
                boolean local = seg[3].equals("local");
                return page(others(me).filter(a -> !me.follows.containsKey(a.id) && !me.dismissedBloggers.contains(a.id)
                                && (!local || city == null || city.equals(str(a.profile, "currentCityId"))))
                        .sorted(Comparator.comparingLong(a -> -posts.stream().filter(p -> p.acc.equals(a.id)).count()))
                        .collect(Collectors.toList()), filter("filter")).stream().map(a -> account(a, me)).collect(toArray());
            }
            if (is("DELETE", "api/suggestions/friends/*")) {
                auth().dismissedPeople.add(seg[3]);
                return ok();
            }
            if (is("DELETE", "api/suggestions/bloggers/*")) {
                auth().dismissedBloggers.add(seg[3]);
                return ok();
            }
            if (is("GET", "api/profiles/search")) {
                f = filter("filter");
                String s = str(f, "query") == null ? "" : str(f, "query").toLowerCase(Locale.ROOT);
                return page(others(auth()).filter(a -> str(a.profile, "name").toLowerCase(Locale.ROOT).contains(s))
                        .collect(Collectors.toList()), f).stream().map(a -> profile(a, me)).collect(toArray());
            }
            // posts
            if (is("GET", "api/posts") || is("GET", "api/posts/mine")) {
                f = filter("filter");
                JsonObject where = f.has("where") ? f.getAsJsonObject("where") : new JsonObject();
                Set<String> hidden = new HashSet<>(strings(f.get("id_nin")));
                if (where.has("id")) hidden.addAll(strings(where.getAsJsonObject("id").get("nin")));
                String owner = seg.length == 3 ? auth().id : str(f, "accountId") != null ? str(f, "accountId") : str(where, "accountId");
                String like = where.has("text") ? str(where.getAsJsonObject("text"), "like").replaceAll("^\\.\\*|\\.\\*$", "").toLowerCase(Locale.ROOT) : null;
                auth();
                List<Post> l = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Post p = posts.get(i);
                    if (!hidden.contains(p.id) && (owner == null || owner.equals(p.acc)) && (like == null || p.text != null && p.text.toLowerCase(Locale.ROOT).contains(like))) l.add(p);
                }
                return page(l, f).stream().map(p -> post(p, me)).collect(toArray());
            }
            if (is("POST", "api/posts")) {
                JsonObject b = obj();
                Post p = new Post();
                p.acc = auth().id;
                p.text = str(b, "text");
                p.location = b.get("location");
                posts.add(p);
                return post(p, me);
            }
            if (seg.length > 2 && seg[1].equals("posts")) {
                Post p = post(seg[2]);
                if (p == null) throw new Fail(404);
                if (is("GET", "api/posts/*")) return post(p, auth());
                if (is("PATCH", "api/posts/*")) {
                    if (!p.acc.equals(auth().id)) throw new Fail(403);
                    p.image = obj().get("images");
                    return post(p, me);
                }
                if (is("DELETE", "api/posts/*")) {
                    if (!p.acc.equals(auth().id)) throw new Fail(403);
                    posts.removeIf(x -> x == p || p.id.equals(x.shared));
                    return ok();
                }
                if (is("POST", "api/posts/*/share")) {
                    Post s = new Post();
                    s.acc = auth().id;
                    s.shared = p.shared != null ? p.shared : p.id;
                    posts.add(s);
                    return ok();
                }
                if (is("GET", "api/posts/*/comments")) {
                    auth();
                    return p.comments.stream().map(c -> comment(c, me)).collect(toArray());
                }
                if (is("POST", "api/posts/*/comments")) {
                    String[] c = {uuid(), auth().id, str(obj(), "text"), "" + System.currentTimeMillis()};
                    p.comments.add(c);
                    note(p.acc, me.id, "comment", p.id);
                    return comment(c, me);
                }
                if (is("POST", "api/posts/*/*")) {
                    String op = seg[3];
                    Set<String> set = op.contains("like") ? p.likes : p.appreciations;
                    if (op.startsWith("un")) set.remove(auth().id);
                    else if (set.add(auth().id)) note(p.acc, me.id, op, p.id);
                    return ok();
                }
            }
            // notifications
            if (is("GET", "api/notifications")) {
                List<Note> l = new ArrayList<>();
                for (int i = notes.size() - 1; i >= 0; i--) if (notes.get(i).to.equals(auth().id)) l.add(notes.get(i));
                JsonArray out = new JsonArray();
                for (Note n : page(l, filter("filter"))) {
                    out.add(notification(n));
                    n.read = true;
                }
                return out;
            }
            if (is("GET", "api/notifications/count")) {
                JsonObject where = filter("where");
                return count(notes.stream().filter(n -> n.to.equals(auth().id) && (!where.has("read") || n.read == where.get("read").getAsBoolean())).count());
            }
            if (is("DELETE", "api/notifications/*")) {
                notes.removeIf(n -> n.id.equals(seg[2]) && n.to.equals(auth().id));
                return ok();
            }
            // chat
            if (is("GET", "api/messages/count")) return count(msgs.stream().filter(m -> m.to.equals(auth().id) && !m.read).count());
            if (is("GET", "api/messages/*")) {
                String other = acc(seg[2]).id;
                List<Msg> l = new ArrayList<>();
                for (int i = msgs.size() - 1; i >= 0; i--) if (between(msgs.get(i), auth().id, other)) l.add(msgs.get(i));
                JsonObject p = new JsonObject();
                p.addProperty("skip", q("skip") == null ? 0 : Integer.parseInt(q("skip")));
                p.addProperty("limit", q("limit") == null ? 20 : Integer.parseInt(q("limit")));
                JsonArray out = page(l, p).stream().map(BackendServer::message).collect(toArray());
                markRead(me.id, other);
                return out;
            }
            if (is("POST", "api/messages/*")) {
                Msg m = new Msg();
                m.from = auth().id;
                m.to = acc(seg[2]).id;
                m.body = obj();
                msgs.add(m);
                JsonObject out = message(m);
                push(m.to, "message", GSON.fromJson(out, Map.class));
                return out;
            }
            if (is("GET", "api/dialogs")) {
                Map<String, Msg> last = new LinkedHashMap<>();
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    Msg m = msgs.get(i);
                    if (m.from.equals(auth().id) || m.to.equals(me.id)) last.putIfAbsent(m.from.equals(me.id) ? m.to : m.from, m);
                }
                JsonArray out = new JsonArray();
                last.forEach((id, m) -> {
                    JsonObject c = new JsonObject();
                    c.addProperty("_id", id);
                    c.add("last", message(m));
                    out.add(c);
                });
                return out;
            }
            // dictionaries, time, uploads
            if (is("GET", "api/languages")) return languages;
            if (is("GET", "api/interests")) return interests;
            if (is("GET", "api/time")) {
                JsonObject t = new JsonObject();
                t.addProperty("time", System.currentTimeMillis());
                return t;
            }
            if (is("POST", "api/upload")) {
                auth();
                HttpPostRequestDecoder d = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
                try {
                    FileUpload data = (FileUpload) d.getBodyHttpData("data");
                    if (data == null) throw new Fail(400);
                    byte[] bytes = ByteBufUtil.getBytes(data.getByteBuf());
                    String name = data.getFilename(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
                    JsonObject original = store(bytes, ext);
                    Attribute thumb = (Attribute) d.getBodyHttpData("thumbnail");
                    if (thumb == null || !"true".equals(thumb.getValue())) return original;
                    JsonObject out = new JsonObject();
                    out.add("original", original);
                    out.add("thumbnail", store(thumbnail(bytes), ".png"));
                    return out;
                } finally {
                    d.destroy();
                }
            }
            throw new Fail(404);
        }
    }

    private JsonObject session(Acc a) {
        String token = uuid();
        tokens.put(token, a.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", token);
        o.add("account", account(a, a));
        return o;
    }

    private Acc byEmail(String email) {
        return email == null ? null : accounts.values().stream().filter(a -> email.equalsIgnoreCase(a.email)).findFirst().orElse(null);
    }

    private Acc acc(String id) {
        Acc a = accounts.get(id);
        if (a == null) throw new Fail(404);
        return a;
    }

    private java.util.stream.Stream<Acc> others(Acc me) {
        return accounts.values().stream().filter(a -> a != me && !NO_NAME.equals(str(a.profile, "name")));
    }

    private Post post(String id) {
        return posts.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    private void befriend(Acc a, Acc b) {
        long now = System.currentTimeMillis();
        a.invites.remove(b.id);
        b.invites.remove(a.id);
        a.friends.put(b.id, now);
        b.friends.put(a.id, now);
    }

    private void note(String to, String from, String type, String postId) {
        if (to.equals(from)) return;
        Note n = new Note();
        n.to = to;
        n.from = from;
        n.type = type;
        n.postId = postId;
        notes.add(n);
    }

    private static boolean between(Msg m, String a, String b) {
        return m.from.equals(a) && m.to.equals(b) || m.from.equals(b) && m.to.equals(a);
    }

    private void markRead(String me, String other) {
        boolean any = false;
        for (Msg m : msgs) if (m.to.equals(me) && m.from.equals(other) && !m.read) any = m.read = true;
        if (any) push(other, "read_messages", me);
    }

    private void push(String account, String event, Object data) {
        for (SocketIOClient c : io.getAllClients()) if (account.equals(sockets.get(c.getSessionId()))) c.sendEvent(event, data);
    }

    private JsonObject store(byte[] bytes, String ext) {
        String path = "rest/uploads/" + uuid() + ext;
        files.put(path, bytes);
        JsonObject o = new JsonObject();
        o.addProperty("location", url() + "/" + path);
        return o;
    }

    // JSON as the app's model classes read it

    private JsonObject account(Acc a, Acc viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("email", a.email);
        o.addProperty("provider", a.provider);
        o.add("profile", profile(a, viewer));
        return o;
    }

    private JsonObject profile(Acc a, Acc v) {
        JsonObject o = a.profile.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("accountId", a.id);
        o.add("languages", pick(languages, a.languages));
        o.add("habits", pick(interests, a.habits));
        o.add("photos", GSON.toJsonTree(a.photos));
        o.addProperty("total__followers", accounts.values().stream().filter(x -> x.follows.containsKey(a.id)).count());
        String state = v.friends.containsKey(a.id) ? "friend" : v.invites.contains(a.id) ? "invite_out" : a.invites.contains(v.id) ? "invite_in" : "no_friend";
        o.addProperty("friendship_state", state);
        if (state.equals("invite_in")) o.addProperty("inviteId", a.id);
        if (state.equals("friend")) o.addProperty("friendsSince", date(v.friends.get(a.id)));
        o.addProperty("following", v.follows.containsKey(a.id));
        if (v.follows.containsKey(a.id)) o.addProperty("followingSince", date(v.follows.get(a.id)));
        return o;
    }

    private JsonObject post(Post p, Acc v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("accountId", p.acc);
        o.addProperty("text", p.text);
        o.add("image", p.image);
        o.add("location", p.location);
        o.addProperty("created", date(p.created));
        o.add("account", account(accounts.get(p.acc), v));
        if (p.shared != null) o.add("shared", post(post(p.shared), v));
        o.addProperty("liked", p.likes.contains(v.id));
        o.addProperty("appreciated", p.appreciations.contains(v.id));
        o.addProperty("likes__count", p.likes.size());
        o.addProperty("appreciates_count", p.appreciations.size());
        o.addProperty("comments__count", p.comments.size());
        return o;
    }

    private JsonObject comment(String[] c, Acc v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c[0]);
        o.addProperty("text", c[2]);
        o.addProperty("created", date(Long.parseLong(c[3])));
        o.add("account", account(accounts.get(c[1]), v));
        return o;
    }

    private JsonObject notification(Note n) {
        Acc from = accounts.get(n.from);
        String name = str(from.profile, "name");
        JsonObject o = new JsonObject(), type = new JsonObject(), data = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("title", NO_NAME.equals(name) ? "" : name);
        o.addProperty("body", n.type.equals("friend_invite") ? "sent you a friend request" : n.type.equals("comment") ? "commented on your post" : n.type + "d your post");
        o.addProperty("read", n.read);
        o.add("accountFrom", account(from, accounts.get(n.to)));
        type.addProperty("type", n.type);
        o.add("notification", type);
        data.addProperty("postId", n.postId);
        o.add("data", data);
        return o;
    }

    private static JsonObject message(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", m.id);
        o.addProperty("type", "message");
        o.addProperty("from", m.from);
        o.addProperty("to", m.to);
        o.addProperty("created", date(m.created));
        o.addProperty("read", m.read);
        o.add("body", m.body);
        return o;
    }

    // helpers

    private static JsonObject ok() {
        return new JsonObject();
    }

    private static JsonObject count(long n) {
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static List<String> strings(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(x -> l.add(x.getAsString()));
        return l;
    }

    private static <T> List<T> page(List<T> l, JsonObject f) {
        int skip = Math.min(l.size(), f.has("skip") ? f.get("skip").getAsInt() : 0);
        return l.subList(skip, Math.min(l.size(), skip + (f.has("limit") ? f.get("limit").getAsInt() : l.size())));
    }

    private static java.util.stream.Collector<JsonElement, JsonArray, JsonArray> toArray() {
        return java.util.stream.Collector.of(JsonArray::new, JsonArray::add, (a, b) -> {
            a.addAll(b);
            return a;
        });
    }

    private static JsonArray pick(JsonArray all, List<String> ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (ids.contains(str(e.getAsJsonObject(), "id"))) out.add(e);
        return out;
    }

    private static JsonArray seed(String... items) {
        JsonArray out = new JsonArray();
        for (String s : items) {
            String[] p = s.split(":");
            JsonObject o = new JsonObject();
            o.addProperty("id", p[0]);
            o.addProperty("name", p[1]);
            o.addProperty("image", "/images/" + p[0] + ".png");
            out.add(o);
        }
        return out;
    }

    private static String uuid() {
        return UUID.randomUUID().toString();
    }

    private static String date(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    /** Same as the app's Utilities.hmac: HMAC-SHA256 of the URL-encoded JSON, lowercase hex. */
    static String hmac(String json) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder s = new StringBuilder();
            for (byte b : mac.doFinal(URLEncoder.encode(json, "UTF-8").getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] png(String seed) throws IOException {
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(seed.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private static byte[] thumbnail(byte[] bytes) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
        if (src == null) return bytes;
        int w = Math.min(200, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
