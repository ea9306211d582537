// Stand-in for the app's backend server (the real one cannot be had): a small working server on the
// JDK's HttpServer that does the real work with in-memory state seeded from stubs/server/data/
// (accounts, SMS login codes, lessons, students, the score catalogue, favourites, lesson scores and
// photos, VIP plans and orders; billing never marks an order paid). It answers every endpoint the
// app's requests name, in the envelopes the app parses:
//   <env>/app/<path>  "old" API, {"code":int,"msg":str,"data":obj|null,"rows":[...]|null}, success > 0
//                     (the app fails only negative codes), -9 a failure, -4 for an unknown
//                     accessToken; also the web pages userProtocol, privacy, copyright,
//                     memberProtocol (GET);
//   <env>/new/<path>  "new" API, {"code":int,"message":str,"data":...}, success 200, -9 a failure,
//                     -1 for an unknown token;
//   <env>/new/file/.. score pages (plain PNG placeholders) and uploaded photos (GET).
// <env> is "" or "/dev" (a second environment with its own state from the same files).
// Requests are form POSTs (multipart for uploads). Java: StubServer.start(port), lastCode(phone),
// lastOrder(userId); command line: java stubserver.StubServer [port] (default 18080). The data
// folder is found from the working directory (stubs/server/data) or the property stubserver.data.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    private static final String[][] PAGES = {
            {"userProtocol", "用户协议", "欢迎使用 Profy 教师端。注册或登录即表示您同意本协议：您应妥善保管账号与密码，"
                    + "按约定时间为学生上课，不得上传侵犯他人权利的乐谱或图片。我们为您提供排课、在线授课、乐谱库与会员服务，"
                    + "并可在必要时对服务进行调整，调整前会在应用内通知。"},
            {"privacy", "隐私政策", "我们仅收集提供服务所必需的信息：手机号（登录与验证码）、姓名与邮箱（资料展示）、"
                    + "课程记录与上传的图片（课堂使用）、设备日志（排查音视频问题）。这些信息不会出售给第三方，"
                    + "您可在设置中申请注销账号，注销后相关数据将被删除。"},
            {"copyright", "版权声明", "乐谱库中的作品与版本信息归各自的权利人所有，仅供教学使用。"
                    + "用户上传的图片由上传者保证其拥有使用权；如有侵权，请联系我们删除。"},
            {"memberProtocol", "会员服务协议", "会员在有效期内可不限时长排课。会员费用按所选套餐一次性支付，"
                    + "有效期自支付成功之日起计算，续费时有效期顺延。免费账号每天可排课 1 小时。"},
    };

    private final int port;
    World main;
    World dev;
    private Catalogue catalogue;
    /** Page number -> its PNG: every score's page n looks the same. */
    private final Map<Integer, byte[]> pageImages = new ConcurrentHashMap<>();

    private StubServer(int port) {
        this.port = port;
    }

    /** Starts the server on {@code port} (loopback), or returns the one already running in this JVM on that port. */
    public static synchronized StubServer start(int port) {
        return RUNNING.computeIfAbsent(port, p -> {
            StubServer s = new StubServer(p);
            try {
                s.open();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return s;
        });
    }

    /** The last SMS code the server sent to {@code phone} (either environment), or null. */
    public String lastCode(String phone) {
        return main.lastCodeTime(phone) >= dev.lastCodeTime(phone) ? main.lastCode(phone) : dev.lastCode(phone);
    }

    /** "code totalFee status" of the user's last VIP order (either environment), or null. */
    public String lastOrder(String userId) {
        return main.lastOrder(userId) != null ? main.lastOrder(userId) : dev.lastOrder(userId);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("[stubserver] http://localhost:" + port + "/app  /new  (and /dev/app, /dev/new)");
        Thread.currentThread().join();
    }

    private void open() throws IOException {
        File dir = dataDir();
        JSONObject accounts = read(dir, "accounts.json"), vip = read(dir, "vip.json"), settings = read(dir, "settings.json");
        catalogue = new Catalogue(read(dir, "catalogue.json"));
        main = new World("", accounts, catalogue, vip, settings);
        dev = new World("/dev", accounts, catalogue, vip, settings);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // 在守护线程里启动，分发线程随之成为守护线程，测试结束时不会拖住 JVM
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[stubserver] listening on " + port + ", data from " + dir);
    }

    private static File dataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            for (String sub : new String[]{"stubs/server/data", "server/data", "data"}) {
                if (new File(d, sub + "/catalogue.json").isFile()) {
                    return new File(d, sub);
                }
            }
        }
        throw new IllegalStateException("stubs/server/data not found from " + System.getProperty("user.dir"));
    }

    private static JSONObject read(File dir, String name) throws IOException {
        return JSON.parseObject(Files.readString(new File(dir, name).toPath(), StandardCharsets.UTF_8));
    }

    /** An ordered JSON object from key, value, key, value... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            World w = main;
            if (path.startsWith("/dev/")) {
                w = dev;
                path = path.substring(4);
            }
            boolean old;
            if (path.startsWith("/app/")) {
                old = true;
            } else if (path.startsWith("/new/")) {
                old = false;
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            path = path.substring(5);
            if (path.startsWith("file/")) {
                serveFile(ex, w, path.substring(5));
                return;
            }
            for (String[] page : PAGES) {
                if (old && page[0].equals(path)) {
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                            + "content=\"width=device-width,initial-scale=1\"><title>" + page[1] + "</title></head>"
                            + "<body style=\"font-family:sans-serif;padding:16px;line-height:1.6\"><h2>" + page[1]
                            + "</h2><p>" + page[2] + "</p></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            Req r = new Req(ex);
            JSONObject env;
            try {
                World.Answer a = old ? w.oldApi(path, r) : w.newApi(path, r);
                if (a == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                env = old ? obj("code", a.code, "msg", a.msg, "data", a.data, "rows", a.rows)
                        : obj("code", 200, "message", a.msg, "data", a.data);
            } catch (World.Fail f) {
                int code = f.code != World.Fail.GENERIC ? f.code : -9;
                env = old ? obj("code", code, "msg", f.getMessage(), "data", null, "rows", null)
                        : obj("code", code, "message", f.getMessage(), "data", null);
            }
            byte[] body = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, World w, String path) throws IOException {
        String[] p = path.split("/");
        if (p.length == 3 && p[0].equals("score") && catalogue.scores.containsKey(p[1]) && p[2].matches("\\d+\\.png")) {
            int page = Integer.parseInt(p[2].substring(0, p[2].length() - 4));
            if (page >= 1 && page <= catalogue.scores.get(p[1]).getIntValue("pageNum")) {
                byte[] png = pageImages.computeIfAbsent(page, Png::scorePage);
                send(ex, 200, "image/png", png);
                return;
            }
        }
        if (p.length == 2 && p[0].equals("photo")) {
            World.Photo photo = w.photo(p[1].replaceAll("\\..*", ""));
            if (photo != null) {
                send(ex, 200, photo.contentType, photo.bytes);
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
