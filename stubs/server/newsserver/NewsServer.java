// Stands in for the app's news server (which cannot be had): its API, images and the WeChat sign-in calls, in memory on 127.0.0.1.
package newsserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The news server: seeded from seed.json, images from img/, users, follows, comments and advice kept in memory.
 */
public class NewsServer implements HttpHandler {

    private static final String DIR = "stubs/server/newsserver/";
    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final String base;
    private final JSONArray tabs;
    private final JSONArray hotkw;
    private final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> advices = new ArrayList<Map<String, Object>>();

    private static class User {
        String id, name, avatar, getui, honor = "新手";
        int cmtNum, leftScore;
        final Map<String, String[]> oauth = new LinkedHashMap<String, String[]>();
        final Map<String, List<String>> follows = new HashMap<String, List<String>>();
    }

    private static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private NewsServer(int port) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(DIR + "seed.json").toPath()), StandardCharsets.UTF_8));
        tabs = seed.getJSONArray("tabs");
        hotkw = seed.getJSONArray("hotkw");
        for (Object o : seed.getJSONArray("topics")) {
            topics.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("items")) {
            items.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        for (File f : new File(DIR + "img").listFiles()) {
            files.put("/img/" + f.getName(), Files.readAllBytes(f.toPath()));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one). */
    public static NewsServer start(int port) {
        try {
            NewsServer server = new NewsServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    /** The comments stored so far (id, user_id, topic_id, news_id, article_id, content, refer, location, gt_clientid, votes). */
    public synchronized List<Map<String, Object>> comments() {
        return copy(comments);
    }

    /** The advice stored so far (user_id, content, contact, gt_clientid). */
    public synchronized List<Map<String, Object>> advices() {
        return copy(advices);
    }

    /** The users (id, name, avatar, getui, left_score, oauth as type → external_uid). */
    public synchronized List<Map<String, Object>> users() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (User u : users) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", u.id);
            m.put("name", u.name);
            m.put("avatar", u.avatar);
            m.put("getui", u.getui);
            m.put("left_score", u.leftScore);
            Map<String, String> oauth = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String[]> e : u.oauth.entrySet()) {
                oauth.put(e.getKey(), e.getValue()[0]);
            }
            m.put("oauth", oauth);
            list.add(m);
        }
        return list;
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : list) {
            out.add(new LinkedHashMap<String, Object>(m));
        }
        return out;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<String, String>();
            Map<String, byte[]> parts = new HashMap<String, byte[]>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, parts);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            if (files.containsKey(path)) {
                send(ex, 200, path.endsWith(".gif") ? "image/gif" : "image/png", files.get(path));
                return;
            }
            Object out;
            if (path.startsWith("/api/v8/")) {
                try {
                    Object data = api(path.substring(8), p, parts, ex.getRequestHeaders().getFirst("LXWTOKEN"));
                    if (data == null) {
                        send(ex, 404, "text/plain", "404".getBytes());
                        return;
                    }
                    JSONObject env = new JSONObject(true);
                    env.put("error", null);
                    env.put("data", data);
                    out = env;
                } catch (Fail f) {
                    out = error(f.code, f.getMessage());
                } catch (NumberFormatException e) {
                    out = error("400", "参数错误");
                }
            } else if (path.equals("/sns/oauth2/access_token")) {
                // WeChat's access_token call also needs appid, secret and grant_type and returns
                // expires_in, refresh_token and scope; this stub ignores those parameters, accepts
                // any non-empty code, and builds the token and openid from the code itself.
                String code = p.get("code");
                if (code == null || code.isEmpty()) {
                    out = obj("errcode", 40029, "errmsg", "invalid code");
                } else {
                    out = obj("access_token", "wxat-" + code, "openid", "wx-" + code);
                }
            } else if (path.equals("/sns/userinfo")) {
                // WeChat's userinfo call checks access_token and returns that account's own
                // profile; this stub ignores the token, echoes whatever openid is passed without
                // checking it was issued, and always answers with a fixed nickname and a local
                // image.
                out = obj("openid", p.get("openid"), "nickname", "微信用户", "headimgurl", base + "/img/gray.png");
            } else {
                send(ex, 404, "text/plain", "404".getBytes());
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object api(String path, Map<String, String> p, Map<String, byte[]> parts, String token) {
        User u = tokens.get(token);
        String[] seg = path.split("/", 2);
        String arg = seg.length > 1 ? seg[1] : null;
        switch (seg[0]) {
            case "tablist":
                return tabs;
            case "list":
                return list(p.get("tab"), p.get("page"));
            case "topic":
                return arg == null ? null : topic(arg, u);
            case "search":
                if (arg == null) {
                    return null;
                }
                if (arg.equals("hotkw")) {
                    return hotkw;
                }
                List<Object> found = new ArrayList<Object>();
                for (JSONObject t : topics.values()) {
                    if (t.getString("title").contains(arg) || t.getString("summary").contains(arg)) {
                        found.add(topicItem(t));
                    }
                }
                return page(found, p.get("page"));
            case "login":
                return login(p);
            case "userinfo":
                return userinfo(arg, p, parts, need(u));
            case "logout":
                need(u);
                tokens.remove(token);
                return 1;
            case "attention":
                return arg == null ? attentions(need(u), p.get("type")) : attend(need(u), p.get("type"), arg);
            case "addcomment":
                return comment(need(u), p);
            case "votecomment":
                for (Map<String, Object> c : comments) {
                    if (c.get("id").equals(arg)) {
                        c.put("votes", (Integer) c.get("votes") + 1);
                        return String.valueOf(c.get("votes"));
                    }
                }
                throw new Fail("404", "评论不存在");
            case "share":
                if (u == null) {
                    return "0";
                }
                u.leftScore += "app".equals(p.get("type")) ? 20 : 5;
                return String.valueOf(u.leftScore);
            case "addadvice":
                if (empty(p.get("content"))) {
                    throw new Fail("400", "请填写反馈内容");
                }
                Map<String, Object> a = new LinkedHashMap<String, Object>();
                a.put("user_id", u == null ? null : u.id);
                a.put("content", p.get("content"));
                a.put("contact", p.get("contact"));
                a.put("gt_clientid", p.get("gt_clientid"));
                advices.add(a);
                return "1";
            case "wa":
                return wa(p);
            default:
                return null;
        }
    }

    private Object list(String tab, String page) {
        JSONObject t = null;
        for (Object group : tabs) {
            for (Object o : (JSONArray) group) {
                if (((JSONObject) o).getString("id").equals(tab)) {
                    t = (JSONObject) o;
                }
            }
        }
        if (t == null) {
            throw new Fail("404", "栏目不存在");
        }
        List<Object> all = new ArrayList<Object>();
        if (t.getBooleanValue("grpshow")) {
            for (JSONObject topic : topics.values()) {
                if (tab.equals(topic.getString("tab"))) {
                    all.add(topicItem(topic));
                }
            }
        } else {
            for (JSONObject item : items.values()) {
                if (tab.equals(item.getString("tab"))) {
                    all.add(hybrid(item));
                }
            }
        }
        return page(all, page);
    }

    private Object topic(String id, User u) {
        JSONObject t = topics.get(id);
        if (t == null) {
            throw new Fail("404", "专题不存在");
        }
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("title", t.getString("title"));
        o.put("summary", t.getString("summary"));
        o.put("img", "/img/" + t.getString("img"));
        o.put("banner", "/img/" + t.getString("banner"));
        o.put("snapshot", "/img/" + t.getString("snapshot"));
        o.put("attention", u != null && follows(u, "topic").contains(id) ? "1" : "0");
        o.put("comments_num", t.getString("comments_num"));
        o.put("discuss_kw", t.getString("discuss_kw"));
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject item : items.values()) {
            if (id.equals(item.getString("tid"))) {
                mine.add(item);
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("time"), a.getLongValue("time"));
            }
        });
        JSONArray news = new JSONArray();
        JSONArray articles = new JSONArray();
        for (JSONObject item : mine) {
            JSONArray imgs = item.getJSONArray("imgs");
            JSONObject n = obj("id", item.getString("id"), "title", item.getString("title"),
                    "img", imgs.isEmpty() ? "" : base + "/img/" + imgs.getString(0), "time", item.getLongValue("time") * 1000);
            if ("news".equals(item.getString("type"))) {
                n.put("keynode", item.getBooleanValue("keynode"));
                news.add(n);
            } else {
                n.put("media", item.getString("media"));
                articles.add(n);
            }
        }
        o.put("news", news);
        o.put("articles", articles);
        JSONArray videos = new JSONArray();
        for (Object v : t.getJSONArray("videos")) {
            JSONObject video = (JSONObject) v;
            videos.add(obj("id", video.getString("id"), "title", video.getString("title"), "media", video.getString("media"),
                    "img", base + "/img/" + video.getString("img"), "time", video.getLongValue("time") * 1000));
        }
        o.put("videos", videos);
        JSONArray rtopics = new JSONArray();
        for (Object r : t.getJSONArray("rtopics")) {
            rtopics.add(topicItem(topics.get(r)));
        }
        o.put("rtopics", rtopics);
        return o;
    }

    private Object login(Map<String, String> p) {
        String type = p.get("type");
        if (empty(type) || empty(p.get("external_uid"))) {
            throw new Fail("400", "登录参数错误");
        }
        User u = owner(type, p.get("external_uid"));
        if (u == null) {
            u = new User();
            u.id = String.valueOf(users.size() + 1);
            u.name = p.get("external_name");
            u.avatar = p.get("avatar");
            u.oauth.put(type, new String[]{p.get("external_uid"), p.get("external_name")});
            users.add(u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JSONObject info = info(u);
        info.put("token", token);
        return info;
    }

    private Object userinfo(String arg, Map<String, String> p, Map<String, byte[]> parts, User u) {
        if (arg == null) {
            return info(u);
        }
        switch (arg) {
            case "bind":
                String type = p.get("type");
                if (empty(type) || empty(p.get("external_uid"))) {
                    throw new Fail("400", "绑定参数错误");
                }
                User other = owner(type, p.get("external_uid"));
                if (other != null && other != u) {
                    throw new Fail("409", "该账号已绑定其他用户");
                }
                u.oauth.put(type, new String[]{p.get("external_uid"), p.get("external_name")});
                return 1;
            case "unbind":
                if (u.oauth.remove(p.get("type")) == null) {
                    throw new Fail("404", "未绑定该账号");
                }
                return 1;
            case "name":
                if (empty(p.get("name"))) {
                    throw new Fail("400", "昵称不能为空");
                }
                u.name = p.get("name");
                return 1;
            case "avatar":
                byte[] img = parts.get("avatar");
                if (img == null || img.length == 0) {
                    throw new Fail("400", "请选择头像");
                }
                String path = "/avatar/" + u.id + "-" + files.size() + ".png";
                files.put(path, img);
                u.avatar = base + path;
                return u.avatar;
            case "getui":
                u.getui = p.get("clientid");
                return 1;
            default:
                return null;
        }
    }

    private Object attend(User u, String type, String id) {
        JSONObject item = items.get(id);
        if ("topic".equals(type) ? !topics.containsKey(id) : item == null || !item.getString("type").equals(type)) {
            throw new Fail("404", "内容不存在");
        }
        List<String> ids = follows(u, type);
        if (ids.remove(id)) {
            return "0";
        }
        ids.add(0, id);
        return "1";
    }

    private Object attentions(User u, String type) {
        JSONArray out = new JSONArray();
        for (String id : follows(u, type)) {
            out.add("topic".equals(type) ? topicItem(topics.get(id)) : hybrid(items.get(id)));
        }
        return out;
    }

    private Object comment(User u, Map<String, String> p) {
        if (empty(p.get("content"))) {
            throw new Fail("400", "评论内容不能为空");
        }
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("id", String.valueOf(comments.size() + 1));
        c.put("user_id", u.id);
        for (String key : Arrays.asList("topic_id", "news_id", "article_id", "content", "refer", "location", "gt_clientid")) {
            c.put(key, p.get(key));
        }
        c.put("votes", 0);
        comments.add(c);
        String tid = p.get("topic_id");
        String itemId = empty(p.get("news_id")) ? p.get("article_id") : p.get("news_id");
        if (empty(tid) && items.containsKey(itemId)) {
            tid = items.get(itemId).getString("tid");
        }
        JSONObject t = topics.get(tid);
        if (t != null) {
            t.put("comments_num", t.getIntValue("comments_num") + 1);
        }
        u.cmtNum++;
        return p.get("content");
    }

    private Object wa(Map<String, String> p) {
        String id = empty(p.get("news_id")) ? p.get("article_id") : p.get("news_id");
        JSONObject item = items.get(id);
        if (item == null) {
            throw new Fail("404", "内容不存在");
        }
        List<Object> all = new ArrayList<Object>();
        JSONObject t = topics.get(item.getString("tid"));
        if (t != null) {
            all.add(topicItem(t));
            for (Object r : t.getJSONArray("rtopics")) {
                all.add(topicItem(topics.get(r)));
            }
        }
        return page(all, p.get("times"));
    }

    private JSONObject info(User u) {
        JSONArray oauth = new JSONArray();
        int favor = 0;
        for (Map.Entry<String, String[]> e : u.oauth.entrySet()) {
            oauth.add(obj("type", e.getKey(), "external_name", e.getValue()[1]));
        }
        for (List<String> ids : u.follows.values()) {
            favor += ids.size();
        }
        JSONObject o = obj("id", u.id, "name", u.name, "avatar", u.avatar, "honor", u.honor, "kzbz", false,
                "favor_num", favor, "cmt_num", u.cmtNum, "left_score", u.leftScore);
        o.put("oauth", oauth);
        return o;
    }

    private JSONObject topicItem(JSONObject t) {
        return obj("id", t.getString("id"), "title", t.getString("title"), "summary", t.getString("summary"),
                "img", base + "/img/" + t.getString("img"), "comments_num", t.getString("comments_num"),
                "star_num", t.getString("star_num"), "mtime", t.getLongValue("mtime") * 1000);
    }

    private JSONObject hybrid(JSONObject item) {
        JSONArray imgs = new JSONArray();
        for (Object name : item.getJSONArray("imgs")) {
            imgs.add(base + "/img/" + name);
        }
        String tid = item.getString("tid");
        JSONObject o = obj("id", item.getString("id"), "title", item.getString("title"), "media", item.getString("media"),
                "time", item.getLongValue("time"), "imgs", imgs, "tid", tid, "tb_name", item.getString("type"));
        if (topics.containsKey(tid)) {
            o.put("topic", topicItem(topics.get(tid)));
        }
        return o;
    }

    private User owner(String type, String uid) {
        for (User u : users) {
            String[] account = u.oauth.get(type);
            if (account != null && account[0].equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private static List<String> follows(User u, String type) {
        if (!Arrays.asList("topic", "news", "article").contains(type)) {
            throw new Fail("400", "类型错误");
        }
        if (!u.follows.containsKey(type)) {
            u.follows.put(type, new ArrayList<String>());
        }
        return u.follows.get(type);
    }

    private static User need(User u) {
        if (u == null) {
            throw new Fail("3456", "请先登录");
        }
        return u;
    }

    private static JSONArray page(List<Object> all, String page) {
        int from = Math.max(0, empty(page) ? 0 : Integer.parseInt(page)) * PAGE_SIZE;
        JSONArray out = new JSONArray();
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject error(String code, String message) {
        return obj("error", obj("code", code, "message", message));
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> parts) {
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) {
                continue;
            }
            String content = part.substring(h + 4);
            byte[] bytes = (content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) {
                parts.put(m.group(1), bytes);
            } else {
                p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
