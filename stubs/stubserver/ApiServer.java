/*
 * Stand-in for the app's servers (Member.ashx, Mall.ashx and Merchant.ashx on hosts that can't be
 * had). The real backend is a payments system that commands banks; this is a plain in-memory
 * imitation on the JDK's HTTP server. It reads ?action=X and the posted form (multipart,
 * urlencoded or query; keys without regard to case), answers in the JSON the app's response
 * classes parse ({"status":"00","msg":..,"data":..} or "01" with a message), keeps what the app
 * writes and reads it back. Starting data: data.json beside this class. Pictures it names are
 * plain placeholder PNGs it serves itself under /img/, and the update it names is a placeholder file.
 * Each Login gives the member a new deviceid, sent with every reply to a request naming the member.
 * The VIP purchase (MemberLevelRecharge) answers unpaid unless a test's own call sets payment on.
 * In-process: ApiServer.start(0).url(); command line: java stubserver.ApiServer 8123.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ApiServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final String MOBILE = "1\\d{10}";
    private static final String PASSWORD = "[0-9A-Za-z]{6,12}";
    // Actions answered without a known member.
    private static final Set<String> OPEN = Set.of("Login", "Register", "GetCheckCode", "GetAppVersion",
            "GetMallHomePageInfo", "GetProductInfoByType", "GetProductInfo", "GetAreaInfo", "GetMccType",
            "GetMccInfo", "GetBankInfo", "GetBranchBankInfo", "ConfirmBindTradeCard", "CommitPlan");
    private static final String[] MERCHANT_TEXT = {"merchantname", "merchantshortname", "contacttelephone",
            "contactmobiletelphone", "contactaddress", "mcccode", "provinceid", "cityid", "countyid",
            "businesslicensnumber", "businesslicensbegindate", "businesslicensenddate", "legalname",
            "legalcertificatenumber", "legalcertificatebegindate", "legalcertificateenddate", "bankname",
            "branchbanknumber", "settlementbankaccount", "settlementaccountname"};
    private static final String[] MERCHANT_IMAGES = {"cardfront", "cardback", "doorhead", "businesspic", "bankcardfront"};

    /** Starting data and everything the app writes; every record is a flat map of strings. */
    static class Data {
        Map<String, String> config, pages;
        List<String> slides, posters;
        List<Map<String, String>> members, merchants, cards, banks, areas, mcctypes, mccs, producttypes, products,
                levels, notices, officials, activecodes, rewards, offlineawards, repaybags, repaybagdetails, trades,
                plans, addresses, withdrawals;
        List<Map<String, String>> planentries = new ArrayList<>(), carts = new ArrayList<>(),
                orders = new ArrayList<>(), feedbacks = new ArrayList<>();
    }

    /** A refused request: answered with status "01" and this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> checkCodes = new HashMap<>();
    private final Map<String, Map<String, String>> pendingCards = new HashMap<>();
    private final HttpServer server;
    private final Data d;
    private long seq = 100000;
    private boolean paymentOn;

    private ApiServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // "{today}", "{today-3}": dates relative to the day the server starts.
            Matcher m = Pattern.compile("\\{today([+-]\\d+)?}").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
                m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
            }
            d = gson.fromJson(m.appendTail(sb).toString(), Data.class);
        }
        for (Map<String, String> plan : d.plans) {
            plan.put("repaytaskid", id("T"));
            // On each start, the plans in the starting data get a new repaytaskid, an order number
            // built from their createtime and seq, status "commit", and freshly built entries with
            // random times. Their ids and schedules therefore differ between runs.
            plan.put("ordernumber", "R" + plan.get("createtime").replaceAll("\\D", "") + seq);
            plan.put("status", "commit");
            buildPlan(plan, member(plan.get("memberid")));
        }
    }

    public static ApiServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer api = new ApiServer(server);
            server.createContext("/", api::handle);
            server.start();
            return api;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: MemberLevelRecharge takes the payment from now on. Nothing else sets it. */
    public void setPaymentOn(boolean on) {
        paymentOn = on;
    }

    /** A test's own call: GetAppVersion announces this version (the app is version 1). */
    public void announceVersion(String code, String name) {
        d.config.put("versioncode", code);
        d.config.put("versionname", name);
    }

    public static void main(String[] args) {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Stand-in server at " + api.url());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.startsWith("/img/")) {
            String name = path.substring(5);
            // Pictures are kept only in memory. An unknown .png name is drawn on first request as
            // a flat colour block: banners are 750×320, posters and guides 540×960, and all others
            // 240×240. Any other unknown name answers 404.
            body = images.containsKey(name) || !name.endsWith(".png") ? images.get(name) : placeholder(name);
            type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (path.startsWith("/html/")) {
            String title = d.pages.getOrDefault(path.substring(6).replace(".html", ""), "页面");
            body = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3><p>本页由测试服务器提供。</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.equals("/download/arepay.apk")) {
            // The update download is one line of text naming the announced version, not an
            // installable package, even though it is served with the package content type.
            body = ("stand-in update package " + d.config.get("versionname")).getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.android.package-archive";
        } else if (ex.getRequestURI().getRawQuery() != null) {
            Map<String, String> p = params(ex);
            Map<String, Object> reply;
            try {
                reply = answer(v(p, "action"), p);
            } catch (Fail f) {
                reply = fail(f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail("服务器错误：" + e);
            }
            Map<String, String> me = member(v(p, "memberid"));
            if (me != null && !v(me, "deviceid").isEmpty()) {
                reply.put("deviceid", v(me, "deviceid"));
            }
            body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        } else {
            body = null;
        }
        if (body == null) {
            code = 404;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query and form fields, keys without regard to case; a file part's value is its picture's name. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        decode(ex.getRequestURI().getRawQuery(), p);
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(bytes, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                byte[] value = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    String file = "up" + (++seq) + ".jpg";
                    images.put(file, value);
                    p.put(name.group(1), file);
                } else {
                    p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        } else {
            decode(new String(bytes, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private byte[] placeholder(String name) {
        return images.computeIfAbsent(name, n -> {
            int w = 240, h = 240;
            if (n.startsWith("banner")) {
                w = 750;
                h = 320;
            } else if (n.startsWith("poster") || n.startsWith("guide")) {
                w = 540;
                h = 960;
            }
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((n.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
    }

    /** Absolute address of a picture: a name without extension is a placeholder PNG. */
    private String img(String name) {
        return name.isEmpty() ? "" : url() + "/img/" + (name.contains(".") ? name : name + ".png");
    }

    /** Stores a posted picture (Base64 text, or the name of a file part) and returns its name. */
    private String saveImage(String name, String value) {
        if (images.containsKey(value)) {
            return value;
        }
        try {
            images.put(name + ".jpg", Base64.getMimeDecoder().decode(value));
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式不正确，请重新上传");
        }
        return name + ".jpg";
    }

    // ---- actions ----

    private Map<String, Object> answer(String action, Map<String, String> p) {
        Map<String, String> me = member(v(p, "memberid"));
        if (me == null && !OPEN.contains(action)) {
            throw new Fail("用户不存在，请重新登录");
        }
        String memberid = me == null ? "" : v(me, "memberid");
        switch (action) {
            case "GetAppVersion":
                return ok("获取成功", obj("versioncode", d.config.get("versioncode"), "versionname",
                        d.config.get("versionname"), "downloadurl", url() + "/download/arepay.apk"));
            case "GetCheckCode": {
                String mobile = v(p, "mobilenumber");
                require(mobile.matches(MOBILE), "请输入正确的手机号");
                require(!"1".equals(v(p, "useobject")) || byMobile(mobile) == null, "该手机号已注册");
                // No SMS is sent here. The six-digit code comes back inside msg and is kept per
                // mobile number until a Register with that number succeeds; a later request for
                // the same number replaces it.
                String code = code();
                checkCodes.put(mobile, code);
                return ok("验证码已发送：" + code, null);
            }
            case "Register": {
                String mobile = v(p, "mobilenumber"), invite = v(p, "invitecode");
                require(mobile.matches(MOBILE), "请输入正确的手机号");
                require(byMobile(mobile) == null, "该手机号已注册");
                require(!v(p, "verifycode").isEmpty() && v(p, "verifycode").equals(checkCodes.get(mobile)), "验证码错误");
                require(v(p, "password").matches(PASSWORD), "请设置6~12位为数字、字母密码");
                Map<String, String> parent = byMobile(invite);
                require(invite.isEmpty() || parent != null, "邀请码不存在");
                checkCodes.remove(mobile);
                d.members.add(rec("memberid", id(""), "mobilenumber", mobile, "password", v(p, "password"), "name", "",
                        "authstatus", "0", "certificatenumber", "", "memberlevelcode", "00",
                        "parentid", parent == null ? "" : v(parent, "memberid"), "jointime", now()));
                return ok("注册成功", null);
            }
            case "Login": {
                Map<String, String> m = byMobile(v(p, "mobilenumber"));
                require(m != null, "该手机号未注册");
                require(!v(m, "password").isEmpty() && v(m, "password").equals(v(p, "password")), "密码错误");
                Map<String, Object> data = pick(m, "memberid", "mobilenumber", "name", "authstatus", "certificatenumber");
                data.put("servicetelephone", d.config.get("servicetelephone"));
                data.put("servicetime", d.config.get("servicetime"));
                // The app stores the deviceid with the login and compares every later reply's with it.
                m.put("deviceid", id("D"));
                Map<String, Object> reply = ok("登录成功", data);
                reply.put("deviceid", v(m, "deviceid"));
                return reply;
            }
            case "LoginOut":
                // Logging out changes nothing here. The member keeps the same deviceid, and later
                // requests naming the memberid are still answered.
                return ok("退出成功", null);
            case "UserCancel":
                require(v(me, "password").equals(v(p, "password")), "登录密码错误");
                d.members.remove(me);
                d.cards.removeIf(c -> memberid.equals(v(c, "memberid")));
                return ok("账户已注销", null);
            case "UpdatePassword":
                require(v(me, "password").equals(v(p, "oldpassword")), "原密码错误");
                require(v(p, "password").matches(PASSWORD), "请设置6~12位为数字、字母密码");
                me.put("password", v(p, "password"));
                return ok("密码修改成功", null);
            case "Auth": {
                require(!v(p, "name").isEmpty(), "请输入姓名");
                require(v(p, "certificatenumber").matches("\\d{17}[\\dXx]"), "身份证号码格式不正确");
                // Face recognition and the ID photos are not checked here. A faceauthstatus of "1"
                // and any non-empty cardfront and cardback pass, and the name and number are not
                // matched against anything.
                require("1".equals(v(p, "faceauthstatus")), "请完成人脸识别认证");
                require(!v(p, "cardfront").isEmpty() && !v(p, "cardback").isEmpty(), "请上传身份证照片");
                me.put("name", v(p, "name"));
                me.put("certificatenumber", v(p, "certificatenumber").toUpperCase());
                me.put("gender", v(p, "gender"));
                me.put("cardfront", saveImage("id" + memberid + "front", v(p, "cardfront")));
                me.put("cardback", saveImage("id" + memberid + "back", v(p, "cardback")));
                me.put("authstatus", "1");
                return ok("实名认证成功", null);
            }
            case "GetBaseInfo":
                return ok("获取成功", pick(me, "name", "mobilenumber"));
            case "GetMemberStatus": {
                Map<String, String> level = level(me);
                boolean merchant = "1".equals(v(merchant(me), "authstatuscode"));
                return ok("获取成功", obj("memberlevelname", v(level, "memberlevelname"),
                        "levelicon", img("level" + v(level, "memberlevelcode")), "memberlevelcode", v(level, "memberlevelcode"),
                        "authstatus", v(me, "authstatus"), "merchantauthstatus", merchant ? "1" : "0",
                        "netapplyurl", url() + "/html/apply.html", "evaluateurl", url() + "/html/evaluate.html",
                        "exchangeurl", url() + "/html/exchange.html",
                        "ispopup", merchant ? "0" : "1", "popcontent", merchant ? "" : "请先完成商户认证后再提现"));
            }

            // merchant certification
            case "GetMerchantInfo":
                return ok("获取成功", merchantReply(merchant(me)));
            case "MerchantCertification": {
                for (String k : MERCHANT_TEXT) {
                    require(!v(p, k).isEmpty(), "商户资料不完整，请补充后提交");
                }
                for (String k : MERCHANT_IMAGES) {
                    require(!v(p, k).isEmpty(), "请上传完整的商户照片");
                }
                require(area(v(p, "countyid")) != null && area(v(p, "cityid")) != null, "请选择省市区县");
                require(find(d.mccs, "mcccode", v(p, "mcccode")) != null, "请选择类别码");
                require(branchName(v(p, "branchbanknumber")) != null, "请选择结算支行");
                Map<String, String> m = merchant(me);
                d.merchants.remove(m);
                m = rec("memberid", memberid);
                for (String k : MERCHANT_TEXT) {
                    m.put(k, v(p, k));
                }
                for (String k : MERCHANT_IMAGES) {
                    m.put(k, saveImage("m" + memberid + k, v(p, k)));
                }
                // Nothing here reviews the submission. The record stays at authstatuscode "0" with
                // the "under review" message, so a member counts as a certified merchant ("1")
                // only when data.json says so.
                m.put("authstatuscode", "0");
                m.put("message", "商户资料已提交，正在审核中");
                d.merchants.add(m);
                return ok("提交成功，请等待审核", null);
            }
            case "GetAreaInfo": {
                String parent = "1".equals(v(p, "isprovince")) ? "" : v(p, "superareaid");
                return ok("获取成功", obj("areaInfo", map(all(d.areas, "superareaid", parent), a -> pick(a, "areaname", "areaid"))));
            }
            case "GetProvinceAndCity":
                return ok("获取成功", map(all(d.areas, "superareaid", ""), prov -> obj("provincename", v(prov, "areaname"),
                        "provincecode", v(prov, "areaid"), "cityinfo", map(all(d.areas, "superareaid", v(prov, "areaid")),
                                c -> obj("cityname", v(c, "areaname"), "citycode", v(c, "areaid"))))));
            case "GetMccType":
                return ok("获取成功", obj("mcctypeinfo", map(d.mcctypes, t -> pick(t, "mcctypename", "mcctypecode"))));
            case "GetMccInfo":
                return ok("获取成功", obj("mccinfo", map(all(d.mccs, "mcctypecode", v(p, "mcctypecode")), m -> pick(m, "mccname", "mcccode"))));
            case "GetBankInfo":
                return ok("获取成功", obj("bankinfo", d.banks.stream().filter(b -> v(b, "bankname").contains(v(p, "keyword")))
                        .map(b -> pick(b, "bankname")).collect(Collectors.toList())));
            case "GetBranchBankInfo": {
                Map<String, String> bank = find(d.banks, "bankname", v(p, "bankname"));
                Map<String, String> city = d.areas.stream().filter(a -> v(a, "areaname").equals(v(p, "cityname"))
                        && !v(a, "superareaid").isEmpty()).findFirst().orElse(null);
                List<Object> list = new ArrayList<>();
                if (bank != null && city != null) {
                    for (Map<String, String> county : all(d.areas, "superareaid", v(city, "areaid"))) {
                        // Branches are made up from the bank's bankno, each county id under the
                        // city, and "001". branchName() builds the display name back from the same
                        // parts, so any 12-digit number of this shape is accepted as a branch.
                        String no = v(bank, "bankno") + v(county, "areaid") + "001";
                        list.add(obj("branchbankname", branchName(no), "branchbanknumber", no));
                    }
                }
                return ok("获取成功", obj("merchantbranchinfo", list));
            }

            // bank cards
            case "GetCardInfo":
                return ok("获取成功", map(all(d.cards, "memberid", memberid), c -> obj("cardtype", v(c, "cardtype"),
                        "isdefaultcard", v(c, "isdefaultcard"), "bankcardnumber", v(c, "bankcardnumber"),
                        "bankname", v(c, "bankname"), "bankicon", img("bank_" + v(c, "bankcode")),
                        "billday", v(c, "billday"), "repayday", v(c, "repayday"))));
            case "BindTradeCard": {
                Map<String, String> card = newCard(me, p, "2");
                require(v(p, "securitycode").matches("\\d{3}"), "请输入卡背面数字后三位");
                require(v(p, "validdate").matches("(0[1-9]|1[0-2])\\d{2}"), "请选择有效期");
                card.put("billday", day(v(p, "billday"), "请选择账单日"));
                card.put("repayday", day(v(p, "repayday"), "请选择还款日"));
                card.put("code", code());
                String bindcardid = id("B");
                pendingCards.put(bindcardid, card);
                // The card's verification code is not sent to its reserved mobile; it is returned
                // in msg. The card waits in pendingCards under bindcardid until
                // ConfirmBindTradeCard is called with that code.
                return ok("验证码已发送至" + v(card, "mobilenumber") + "：" + card.get("code"), obj("bindcardid", bindcardid));
            }
            case "ConfirmBindTradeCard": {
                Map<String, String> card = pendingCards.get(v(p, "bindcardid"));
                require(card != null, "请先获取验证码");
                require(card.get("code").equals(v(p, "verifycode")), "验证码错误");
                pendingCards.remove(v(p, "bindcardid"));
                card.remove("code");
                addCard(card);
                return ok("绑卡成功", null);
            }
            case "BindSettleCard":
                addCard(newCard(me, p, "1"));
                return ok("绑卡成功", null);
            case "SetDefaultCard": {
                Map<String, String> card = myCard(me, v(p, "bankcardnumber"), null);
                for (Map<String, String> c : all(d.cards, "memberid", memberid, "cardtype", v(card, "cardtype"))) {
                    c.put("isdefaultcard", c == card ? "1" : "0");
                }
                return ok("设置成功", null);
            }
            case "UpdateCardBillRepayDay": {
                Map<String, String> card = myCard(me, v(p, "bankcardnumber"), "2");
                card.put("billday", day(v(p, "billday"), "请选择账单日"));
                card.put("repayday", day(v(p, "repayday"), "请选择还款日"));
                return ok("修改成功", null);
            }
            case "DeleteCardInfo": {
                Map<String, String> card = myCard(me, v(p, "bankcardnumber"), null);
                require(runningPlan(v(card, "bankcardnumber")) == null, "该卡有未完成的还款计划，暂不能解绑");
                d.cards.remove(card);
                List<Map<String, String>> rest = all(d.cards, "memberid", memberid, "cardtype", v(card, "cardtype"));
                if ("1".equals(v(card, "isdefaultcard")) && !rest.isEmpty()) {
                    rest.get(0).put("isdefaultcard", "1");
                }
                return ok("解绑成功", null);
            }

            // mall
            case "GetMallHomePageInfo":
                return ok("获取成功", obj("productinfo", map(d.products, this::product),
                        "slidepictureInfo", map(d.slides, s -> obj("slidepictureurl", img(s))),
                        "producttypeinfo", map(d.producttypes, t -> pick(t, "producttypename", "producttypeid"))));
            case "GetProductInfoByType":
                return ok("获取成功", obj("productinfo", map(all(d.products, "producttypeid", v(p, "producttypeid")), this::product)));
            case "GetProductInfo": {
                Map<String, String> pr = find(d.products, "productid", v(p, "productid"));
                require(pr != null, "商品不存在");
                String pic = "product" + v(pr, "productid");
                return ok("获取成功", obj("productid", v(pr, "productid"), "productname", v(pr, "productname"),
                        "productprice", v(pr, "productprice"), "productpicinfo", List.of(obj("productpicture", img(pic)),
                                obj("productpicture", img(pic + "_2")), obj("productpicture", img(pic + "_3")))));
            }
            case "GetShoppingCartInfo":
                return ok("获取成功", obj("shoppingcartinfoentity", map(all(d.carts, "memberid", memberid), c -> {
                    Map<String, String> pr = find(d.products, "productid", v(c, "productid"));
                    return obj("productcount", v(c, "productcount"), "shoppingcartid", v(c, "shoppingcartid"),
                            "productname", v(pr, "productname"), "shoppingcartmoney", v(pr, "productprice"),
                            "productimage", img("product" + v(pr, "productid")));
                })));
            case "AddToShoppingCart": {
                require(find(d.products, "productid", v(p, "productid")) != null, "商品不存在");
                int count = count(v(p, "productcount"));
                Map<String, String> row = find(d.carts, "memberid", memberid, "productid", v(p, "productid"));
                if (row == null) {
                    d.carts.add(rec("shoppingcartid", id("C"), "memberid", memberid, "productid", v(p, "productid"),
                            "productcount", String.valueOf(count)));
                } else {
                    row.put("productcount", String.valueOf(count + Integer.parseInt(v(row, "productcount"))));
                }
                return ok("加入购物车成功", null);
            }
            case "EditToShoppingCart": {
                Map<String, String> row = cartRow(memberid, v(p, "shoppingcartid"));
                int count = Integer.parseInt(v(row, "productcount")) + ("1".equals(v(p, "addorsub")) ? 1 : -1);
                require(count >= 1, "最少添加一件商品");
                row.put("productcount", String.valueOf(count));
                return ok("修改成功", null);
            }
            case "DelShoppingCart":
                d.carts.remove(cartRow(memberid, v(p, "shoppingcartid")));
                return ok("删除成功", null);
            case "ConfirmOrderPagePay": {
                require(find(d.addresses, "memberid", memberid, "addressid", v(p, "addressid")) != null, "请添加收货地址");
                List<String> items = new ArrayList<>();
                BigDecimal total = BigDecimal.ZERO;
                if (!v(p, "shoppingcartid").isEmpty()) {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (String cartId : v(p, "shoppingcartid").split(",")) {
                        rows.add(cartRow(memberid, cartId));
                    }
                    for (Map<String, String> row : rows) {
                        d.carts.remove(row);
                        items.add(v(row, "productid") + "x" + v(row, "productcount"));
                        total = total.add(price(v(row, "productid"), Integer.parseInt(v(row, "productcount"))));
                    }
                } else {
                    require(find(d.products, "productid", v(p, "productid")) != null, "商品不存在");
                    items.add(v(p, "productid") + "x" + count(v(p, "count")));
                    total = price(v(p, "productid"), count(v(p, "count")));
                }
                String orderid = id("M");
                // The order is only recorded and no payment step follows. The cart rows it used
                // have already been removed.
                d.orders.add(rec("orderid", orderid, "memberid", memberid, "addressid", v(p, "addressid"),
                        "items", String.join(",", items), "money", fmt(total), "createtime", now()));
                return ok("订单提交成功", obj("orderid", orderid, "money", fmt(total)));
            }
            case "GetAddress":
                return ok("获取成功", obj("addressinfo", map(all(d.addresses, "memberid", memberid), a -> obj("name", v(a, "name"),
                        "detailaddress", v(area(v(a, "provinceid")), "areaname") + v(area(v(a, "cityid")), "areaname")
                                + v(area(v(a, "countyid")), "areaname") + v(a, "address"),
                        "mobilenumber", v(a, "mobilenumber"), "addressid", v(a, "addressid"), "isdefault", v(a, "isdefault")))));
            case "AddAddress": {
                require(!v(p, "name").isEmpty(), "请输入姓名");
                require(v(p, "mobilenumber").matches(MOBILE), "请输入正确的手机号");
                require(area(v(p, "provinceid")) != null && area(v(p, "cityid")) != null && area(v(p, "countyid")) != null, "请选择地区");
                require(!v(p, "address").isEmpty(), "请输入详细地址");
                List<Map<String, String>> mine = all(d.addresses, "memberid", memberid);
                boolean isDefault = "1".equals(v(p, "isdefault")) || mine.isEmpty();
                if (isDefault) {
                    mine.forEach(a -> a.put("isdefault", "0"));
                }
                d.addresses.add(rec("addressid", id("A"), "memberid", memberid, "name", v(p, "name"),
                        "mobilenumber", v(p, "mobilenumber"), "provinceid", v(p, "provinceid"), "cityid", v(p, "cityid"),
                        "countyid", v(p, "countyid"), "address", v(p, "address"), "isdefault", isDefault ? "1" : "0"));
                return ok("添加成功", null);
            }
            case "DelAddress": {
                Map<String, String> a = find(d.addresses, "memberid", memberid, "addressid", v(p, "addressid"));
                require(a != null, "收货地址不存在");
                d.addresses.remove(a);
                List<Map<String, String>> rest = all(d.addresses, "memberid", memberid);
                if ("1".equals(v(a, "isdefault")) && !rest.isEmpty()) {
                    rest.get(0).put("isdefault", "1");
                }
                return ok("删除成功", null);
            }

            // wallet, rewards, repay bags
            case "GetMemberWallet": {
                String balance = fmt(balance(me));
                return ok("获取成功", obj("balance", balance, "canwithdrawmoney", balance));
            }
            case "MemberWithdrawPreview":
                return ok("获取成功", walletPreview(me, v(p, "withdrawmoney")));
            case "MemberWalletWithdraw": {
                Map<String, Object> preview = walletPreview(me, v(p, "withdrawmoney"));
                Map<String, String> card = myCard(me, v(p, "bankcardnumber"), "1");
                d.withdrawals.add(rec("memberid", memberid, "withdrawmoney", (String) preview.get("withdrawmoney"),
                        "actualmoney", (String) preview.get("actualmoney"), "withdrawtime", now(),
                        "bankcardnumber", v(card, "bankcardnumber"), "bankname", v(card, "bankname"), "withdrawstatus", ""));
                return ok("提现申请已提交，预计2小时内到账", null);
            }
            case "MemberWalletWithdrawRecord":
                return ok("获取成功", page(map(latest(all(d.withdrawals, "memberid", memberid), "withdrawtime", v(p, "withdrawmonth")), w -> {
                    Map<String, Object> o = pick(w, "withdrawmoney", "withdrawtime", "bankcardnumber", "bankname", "withdrawstatus", "actualmoney");
                    if (v(w, "withdrawstatus").isEmpty()) {
                        // With no stored status, a withdrawal's state comes from its age alone:
                        // under 60 seconds it is "处理中", after that "提现成功". No card is credited
                        // here.
                        o.put("withdrawstatus", ageSeconds(v(w, "withdrawtime")) < 60 ? "处理中" : "提现成功");
                    }
                    return o;
                }), p));
            case "GetMemberWalletDetail":
                return ok("获取成功", page(map(latest(all(d.rewards, "memberid", memberid, "detailtype", v(p, "detailtype")),
                        "incometime", v(p, "month")), this::reward), p));
            case "GetMyPerformance": {
                List<Map<String, String>> rewards = all(d.rewards, "memberid", memberid);
                String today = LocalDate.now().toString();
                return ok("获取成功", obj("todayearn", fmt(sum(latest(rewards, "incometime", today), "incomemoney")),
                        "monthearn", fmt(sum(latest(rewards, "incometime", today.substring(0, 7)), "incomemoney")),
                        "partnercount", String.valueOf(all(d.members, "parentid", memberid).size()),
                        "earninfo", page(map(latest(rewards, "incometime", ""), this::reward), p)));
            }
            case "GetOffLineAward":
                return ok("获取成功", page(map(latest(all(d.offlineawards, "memberid", memberid), "createtime", ""), a -> {
                    boolean open = "1".equals(v(a, "operationstatuscode"));
                    Map<String, Object> o = pick(a, "operationstatuscode", "memberwalletdetailid", "createtime", "money");
                    o.put("operationstatus", open ? "发起提现" : "已发起提现");
                    o.put("status", open ? "未提现" : "提现审核中");
                    return o;
                }), p));
            case "ConfirmOffLineWithdraw": {
                Map<String, String> a = find(d.offlineawards, "memberid", memberid, "memberwalletdetailid", v(p, "memberwalletdetailid"));
                require(a != null, "奖励记录不存在");
                require("1".equals(v(a, "operationstatuscode")), "该笔已发起提现，请勿重复发起。");
                a.put("operationstatuscode", "2");
                return ok("提现申请已提交", null);
            }
            case "GetMemberRepayBag":
                return ok("获取成功", page(map(latest(all(d.repaybags, "memberid", memberid), "createtime", v(p, "month")), b -> {
                    Map<String, Object> o = pick(b, "repaytaskid", "bankcardnumber", "memberrepaybagid", "gatheringbankcardinfo", "createtime");
                    Map<String, String> bank = bankOf(v(b, "bankcardnumber"));
                    o.put("balance", fmt(bagBalance(b)));
                    o.put("bankname", v(bank, "bankname"));
                    o.put("bankicon", img("bank_" + v(bank, "bankcode")));
                    return o;
                }), p));
            case "GetMemberRepayBagDetail": {
                Map<String, String> b = find(d.repaybags, "memberid", memberid, "repaytaskid", v(p, "repaytaskid"));
                require(b != null, "记录不存在");
                BigDecimal balance = bagBalance(b);
                return ok("获取成功", obj("mark", balance.signum() > 0 ? "待提现" : "提现完成", "totalwithdrawmoney", fmt(balance),
                        "repaydetailinfo", map(all(d.repaybagdetails, "memberrepaybagid", v(b, "memberrepaybagid")),
                                r -> pick(r, "taskMoney", "handlingcharge", "withdrawmoney", "createtime"))));
            }
            case "MemberRepayBagWithdrawPreview":
                return ok("获取成功", bagPreview(me, p));
            case "MemberRepayBagWithdraw": {
                Map<String, Object> preview = bagPreview(me, p);
                Map<String, String> b = find(d.repaybags, "memberrepaybagid", v(p, "memberrepaybagid"));
                // The bag withdrawal only raises withdrawnmoney, and no money is sent anywhere.
                // bagBalance() falls by the full amount asked, fee included. For example, asking
                // 100 with a bagfee of 2 lowers the balance by 100.
                b.put("withdrawnmoney", fmt(dec(v(b, "withdrawnmoney")).add(dec((String) preview.get("withdrawmoney")))));
                return ok("提现成功，预计2小时内到账", null);
            }

            // quick pay
            case "PreviewQuickPay": {
                BigDecimal money = tradeMoney(v(p, "trademoney"));
                BigDecimal rate = dec(v(level(me), "rate")), fee = dec(d.config.get("quickfee"));
                BigDecimal charge = money.multiply(rate).setScale(2, RoundingMode.HALF_UP).add(fee);
                return ok("获取成功", obj("trademoney", fmt(money), "actualmoney", fmt(money.subtract(charge)),
                        "handlingcharge", fmt(charge), "handlingchargepercent", percent(rate),
                        "withdrawhandlingcharge", fee.stripTrailingZeros().toPlainString() + "元",
                        "minlimit", d.config.get("minlimit"), "maxlimit", d.config.get("maxlimit")));
            }
            case "QuickPay": {
                Map<String, String> credit = myCard(me, v(p, "bankcardnumber"), "2");
                Map<String, String> debit = myCard(me, v(p, "gatheringbankaccount"), "1");
                require(area(v(p, "tradeareacode")) != null, "请选择交易地区");
                BigDecimal money = tradeMoney(v(p, "money"));
                BigDecimal charge = money.multiply(dec(v(level(me), "rate"))).setScale(2, RoundingMode.HALF_UP)
                        .add(dec(d.config.get("quickfee")));
                String orderid = id("O");
                // QuickPay only stores the trade, with an empty orderstatus, and charges no card.
                // tradeStatus() then reports it as "0" for its first five seconds and "1" after
                // that.
                d.trades.add(rec("orderid", orderid, "memberid", memberid, "ordernumber", "QP" + stamp() + seq,
                        "ordermoney", fmt(money), "tradehandlingcharge", fmt(charge), "createtime", now(), "orderstatus", "",
                        "tradebankname", v(credit, "bankname"), "tradebankcardnumber", v(credit, "bankcardnumber"),
                        "gatheringbankname", v(debit, "bankname"), "gatheringbankcardnumber", v(debit, "bankcardnumber"),
                        "tradeareacode", v(p, "tradeareacode")));
                return ok("交易已提交", obj("orderid", orderid));
            }
            case "GetTradeRecord": {
                String today = LocalDate.now().toString();
                boolean isToday = "1".equals(v(p, "istoday"));
                String from = v(p, "startdata"), to = v(p, "enddata");
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> t : latest(all(d.trades, "memberid", memberid), "createtime", "")) {
                    String day = v(t, "createtime").substring(0, 10);
                    if (isToday ? day.equals(today) : day.compareTo(today) < 0 && (from.isEmpty() || day.compareTo(from) >= 0)
                            && (to.isEmpty() || day.compareTo(to) <= 0)) {
                        if (v(p, "orderstatus").isEmpty() || v(p, "orderstatus").equals(tradeStatus(t))) {
                            list.add(t);
                        }
                    }
                }
                return ok("获取成功", page(map(list, t -> {
                    Map<String, Object> o = pick(t, "ordermoney", "createtime", "tradehandlingcharge", "orderid");
                    o.put("orderstatus", tradeStatus(t));
                    return o;
                }), p));
            }
            case "GetOrderDetail": {
                Map<String, String> t = find(d.trades, "memberid", memberid, "orderid", v(p, "orderid"));
                require(t != null, "订单不存在");
                Map<String, Object> o = pick(t, "ordernumber", "tradebankname", "tradebankcardnumber", "gatheringbankname",
                        "gatheringbankcardnumber", "tradehandlingcharge");
                o.put("orderstatus", tradeStatus(t));
                return ok("获取成功", o);
            }

            // repay plans
            case "GetRepayDate": {
                Map<String, String> card = myCard(me, v(p, "bankcardnumber"), "2");
                LocalDate from = LocalDate.now().plusDays(1), to = from;
                int repayDay = Integer.parseInt(v(card, "repayday"));
                while (to.getDayOfMonth() != Math.min(repayDay, to.lengthOfMonth())) {
                    to = to.plusDays(1);
                }
                List<String> dates = new ArrayList<>();
                for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                    dates.add(day.toString());
                }
                return ok("获取成功", obj("repaydate", dates, "billday", v(card, "billday"), "repayday", v(card, "repayday")));
            }
            case "PreviewPlan": {
                Map<String, String> credit = myCard(me, v(p, "bankcardnumber"), "2");
                Map<String, String> debit = myCard(me, v(p, "gatheringbankcardnumber"), "1");
                require(area(v(p, "tradeareacode")) != null, "请选择交易地区");
                require(runningPlan(v(credit, "bankcardnumber")) == null, "该信用卡已有未完成的还款计划");
                BigDecimal money = dec(v(p, "money"));
                String[] dates = v(p, "repaydate").split("\\|");
                for (String date : dates) {
                    require(date.matches("\\d{4}-\\d{2}-\\d{2}") && date.compareTo(LocalDate.now().toString()) > 0, "请选择还款日");
                }
                require(money.compareTo(BigDecimal.valueOf(100L * dates.length)) >= 0, "还款金额过低，每天至少还款100元");
                d.plans.removeIf(x -> memberid.equals(v(x, "memberid")) && "draft".equals(v(x, "status")));
                Map<String, String> plan = rec("repaytaskid", id("T"), "memberid", memberid, "status", "draft",
                        "bankcardnumber", v(credit, "bankcardnumber"), "gatheringbankcardnumber", v(debit, "bankcardnumber"),
                        "money", fmt(money), "repaydate", v(p, "repaydate"), "tradetype", v(p, "tradetype"),
                        "tradeareacode", v(p, "tradeareacode"));
                d.plans.add(plan);
                buildPlan(plan, me);
                Map<String, String> bank = bankOf(v(plan, "bankcardnumber"));
                Map<String, Object> reply = pick(plan, "bankcardreservedmoney", "bankcardnumber", "totalhandlingcharge",
                        "repaynumber", "repaytaskid");
                reply.put("bankname", v(bank, "bankname"));
                reply.put("repaytotalmoney", v(plan, "money"));
                reply.put("planinfo", byDate(plan, e -> pick(e, "repaytype", "repaymoney", "handlingcharge", "repaytime"), "plandetail"));
                return ok("计划生成成功", reply);
            }
            case "CommitPlan": {
                Map<String, String> plan = find(d.plans, "repaytaskid", v(p, "repaytaskid"));
                require(plan != null && "draft".equals(v(plan, "status")), "计划不存在或已提交");
                require(runningPlan(v(plan, "bankcardnumber")) == null, "该信用卡已有未完成的还款计划");
                plan.put("status", "commit");
                plan.put("createtime", now());
                plan.put("ordernumber", "R" + stamp() + seq);
                return ok("计划提交成功", null);
            }
            case "CancelRepayTask": {
                Map<String, String> plan = myPlan(memberid, v(p, "repaytaskid"));
                String status = planStatus(plan);
                require("未开始".equals(status) || "进行中".equals(status), "该计划当前不能取消");
                plan.put("status", "cancel");
                plan.put("canceltime", now());
                return ok("计划已取消", null);
            }
            case "GetRepayTask": {
                List<Map<String, String>> plans = all(d.plans, "memberid", memberid);
                plans.removeIf(x -> "draft".equals(v(x, "status")));
                return ok("获取成功", map(latest(plans, "createtime", ""), plan -> {
                    Map<String, Object> o = pick(plan, "ordernumber", "createtime", "repaytaskid");
                    o.put("tasktype", v(plan, "tradetype"));
                    o.put("bankcardinfo", cardInfo(v(plan, "bankcardnumber")));
                    o.put("taskstatus", planStatus(plan));
                    o.put("repaytotalmoney", v(plan, "money"));
                    o.put("repaytotalhandlingcharge", v(plan, "totalhandlingcharge"));
                    o.put("repayedmoney", fmt(sum(done(plan, "还款"), "repaymoney")));
                    o.put("handledcharge", fmt(sum(done(plan, null), "handlingcharge")));
                    return o;
                }));
            }
            case "GetRepayTaskDetail": {
                Map<String, String> plan = myPlan(memberid, v(p, "repaytaskid"));
                Map<String, String> bank = bankOf(v(plan, "bankcardnumber"));
                return ok("获取成功", obj("bankicon", img("bank_" + v(bank, "bankcode")),
                        "gatheringbankcardinfo", cardInfo(v(plan, "gatheringbankcardnumber")),
                        "bankname", v(bank, "bankname"), "bankcardnumber", v(plan, "bankcardnumber"),
                        "billday", v(plan, "billday"), "repayday", v(plan, "repayday"),
                        "totalrepaynumber", v(plan, "repaynumber"), "repaytotalmoney", v(plan, "money"),
                        "totalhandlingcharge", v(plan, "totalhandlingcharge"),
                        "repayednumber", String.valueOf(done(plan, "还款").size()),
                        "repayedmoney", fmt(sum(done(plan, "还款"), "repaymoney")),
                        "handlingcharge", fmt(sum(done(plan, null), "handlingcharge")),
                        "repayTaskInfo", byDate(plan, e -> {
                            Map<String, Object> o = pick(e, "repaytime", "repaytype", "repaymoney", "handlingcharge");
                            o.put("repaytaskstatus", executed(plan, e) ? "成功" : "cancel".equals(v(plan, "status")) ? "已取消" : "待执行");
                            return o;
                        }, "repaytaskDetailInfo")));
            }

            // membership, sharing, messages
            case "GetMemberLevel":
                return ok("获取成功", map(d.levels.subList(1, 4), l -> {
                    Map<String, Object> o = pick(l, "membercharge", "memberlevelid", "memberlevelname", "memberlevelexplain");
                    o.put("isdisplay", v(me, "memberlevelcode").compareTo(v(l, "memberlevelcode")) >= 0 ? "0" : "1");
                    o.put("levelicon", img("level" + v(l, "memberlevelcode")));
                    return o;
                }));
            case "MemberLevelRecharge": {
                Map<String, String> level = find(d.levels, "memberlevelid", v(p, "memberlevelid"));
                require(level != null, "会员等级不存在");
                require(v(me, "memberlevelcode").compareTo(v(level, "memberlevelcode")) < 0, "您已享有该等级权益");
                myCard(me, v(p, "bankcardnumber"), "2");
                require(paymentOn, "未支付，会员等级未变更");
                me.put("memberlevelcode", v(level, "memberlevelcode"));
                return ok("支付成功，您已成为" + v(level, "memberlevelname"), null);
            }
            case "GetMemberActivateCode": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> c : all(d.activecodes, "memberid", memberid)) {
                    boolean used = !v(c, "usetime").isEmpty();
                    if (v(p, "isuse").isEmpty() || v(p, "isuse").equals(used ? "1" : "0")) {
                        list.add(obj("activatecode", v(c, "activatecode"), "levelname",
                                v(find(d.levels, "memberlevelcode", v(c, "memberlevelcode")), "memberlevelname"),
                                "isuse", used ? "已使用" : "未使用", "usemembername", v(c, "usemembername"), "usetime", v(c, "usetime")));
                    }
                }
                return ok("获取成功", obj("activatecodeinfo", list));
            }
            case "GetChildMember": {
                String q = v(p, "querycondition");
                List<Object> list = new ArrayList<>();
                for (Map<String, String> c : all(d.members, "parentid", memberid)) {
                    if (v(c, "name").contains(q) || v(c, "mobilenumber").contains(q)) {
                        list.add(obj("memberid", v(c, "memberid"), "membername", v(c, "name"), "authstatus", "1".equals(v(c, "authstatus")) ? "已认证" : "未认证",
                                "mobilenumber", v(c, "mobilenumber"), "memberlevelname", v(level(c), "memberlevelname"),
                                "jointime", v(c, "jointime").substring(0, 10)));
                    }
                }
                return ok("获取成功", obj("memberlist", list, "sumchildmembercount", String.valueOf(list.size())));
            }
            case "GetMyPartner": {
                List<Object> names = new ArrayList<>();
                for (Map<String, String> c : all(d.members, "parentid", memberid)) {
                    if (v(p, "memberlevelid").isEmpty() || v(p, "memberlevelid").equals(v(level(c), "memberlevelid"))) {
                        String mobile = v(c, "mobilenumber");
                        names.add(obj("membername", v(c, "name").isEmpty() ? mobile.substring(0, 3) + "****" + mobile.substring(7) : v(c, "name")));
                    }
                }
                return ok("获取成功", obj("memberLevelInfo", map(d.levels, l -> pick(l, "memberlevelname", "memberlevelid")),
                        "memberNameInfo", page(names, p), "count", String.valueOf(names.size())));
            }
            case "GetGeneralizePicture":
                return ok("获取成功", map(d.posters, s -> obj("pictureurl", img(s))));
            case "GetGuide":
                return ok("获取成功", obj("pictureurl", img("guide")));
            case "GetOfficial":
                return ok("获取成功", page(map(latest(d.officials, "createtime", ""), o -> obj("content", v(o, "content"),
                        "createtime", v(o, "createtime"), "imageaddress", img(v(o, "imageaddress")))), p));
            case "GetInformAffiche":
                return ok("获取成功", page(map(latest(all(d.notices, "informtype", v(p, "informtype")), "createtime", ""),
                        n -> pick(n, "informtitle", "informcontent", "createtime")), p));
            case "FeedBack":
                require(!v(p, "content").isEmpty(), "请输入意见内容");
                d.feedbacks.add(rec("memberid", memberid, "content", v(p, "content"), "createtime", now()));
                return ok("提交成功，感谢您的反馈", null);
            default:
                throw new Fail("未知的请求：" + action);
        }
    }

    // ---- members, cards, money ----

    private Map<String, String> member(String memberid) {
        return memberid.isEmpty() ? null : find(d.members, "memberid", memberid);
    }

    private Map<String, String> byMobile(String mobile) {
        return mobile.isEmpty() ? null : find(d.members, "mobilenumber", mobile);
    }

    private Map<String, String> level(Map<String, String> member) {
        return find(d.levels, "memberlevelcode", v(member, "memberlevelcode"));
    }

    private Map<String, String> merchant(Map<String, String> me) {
        Map<String, String> m = find(d.merchants, "memberid", v(me, "memberid"));
        return m != null ? m : rec("authstatuscode", "3", "message", "请完善商户资料，提交审核");
    }

    private Map<String, Object> merchantReply(Map<String, String> m) {
        Map<String, Object> o = pick(m, "message", "authstatuscode");
        for (String k : MERCHANT_TEXT) {
            o.put(k, v(m, k));
        }
        for (String k : MERCHANT_IMAGES) {
            o.put(k, img(v(m, k)));
        }
        Map<String, String> mcc = find(d.mccs, "mcccode", v(m, "mcccode"));
        o.put("mccname", v(mcc, "mccname"));
        o.put("mcctypename", v(find(d.mcctypes, "mcctypecode", v(mcc, "mcctypecode")), "mcctypename"));
        o.put("provincename", v(area(v(m, "provinceid")), "areaname"));
        o.put("cityname", v(area(v(m, "cityid")), "areaname"));
        o.put("countyname", v(area(v(m, "countyid")), "areaname"));
        String branch = branchName(v(m, "branchbanknumber"));
        o.put("branchbankname", branch == null ? "" : branch);
        return o;
    }

    private Map<String, String> area(String areaid) {
        return areaid.isEmpty() ? null : find(d.areas, "areaid", areaid);
    }

    /** Branch numbers are the bank's 3-digit number, a county id and "001". */
    private String branchName(String no) {
        if (!no.matches("\\d{12}")) {
            return null;
        }
        Map<String, String> bank = find(d.banks, "bankno", no.substring(0, 3)), county = area(no.substring(3, 9));
        Map<String, String> city = county == null ? null : area(v(county, "superareaid"));
        return bank == null || city == null ? null : v(bank, "bankname") + v(city, "areaname") + v(county, "areaname") + "支行";
    }

    private Map<String, String> bankOf(String cardNumber) {
        for (Map<String, String> bank : d.banks) {
            for (String bin : v(bank, "cardbin").split(",")) {
                if (cardNumber.startsWith(bin)) {
                    return bank;
                }
            }
        }
        return null;
    }

    private String cardInfo(String cardNumber) {
        return v(bankOf(cardNumber), "bankname") + "(" + cardNumber.substring(Math.max(0, cardNumber.length() - 4)) + ")";
    }

    private Map<String, String> newCard(Map<String, String> me, Map<String, String> p, String type) {
        String no = v(p, "bankcardnumber");
        require("1".equals(v(me, "authstatus")), "请先完成实名认证");
        require(no.matches("\\d{15,19}"), "银行卡号格式不正确");
        require(find(d.cards, "bankcardnumber", no) == null, "该银行卡已绑定");
        Map<String, String> bank = bankOf(no);
        require(bank != null, "暂不支持该银行卡，请更换其他银行卡");
        require(v(p, "accountname").equals(v(me, "name")), "持卡人与实名认证信息不一致");
        require(v(p, "mobilenumber").matches(MOBILE), "请输入银行预留手机号码");
        return rec("memberid", v(me, "memberid"), "cardtype", type, "isdefaultcard", "0", "bankcardnumber", no,
                "bankname", v(bank, "bankname"), "bankcode", v(bank, "bankcode"), "billday", "", "repayday", "",
                "mobilenumber", v(p, "mobilenumber"));
    }

    private void addCard(Map<String, String> card) {
        boolean first = all(d.cards, "memberid", v(card, "memberid"), "cardtype", v(card, "cardtype")).isEmpty();
        card.put("isdefaultcard", first ? "1" : "0");
        d.cards.add(card);
    }

    /** The member's card with that number (of that type when type is given), else a refusal. */
    private Map<String, String> myCard(Map<String, String> me, String number, String type) {
        Map<String, String> card = find(d.cards, "memberid", v(me, "memberid"), "bankcardnumber", number);
        require(card != null, "银行卡不存在");
        require(type == null || type.equals(v(card, "cardtype")), "2".equals(type) ? "请选择信用卡" : "请选择储蓄卡");
        return card;
    }

    private Map<String, String> cartRow(String memberid, String cartId) {
        Map<String, String> row = find(d.carts, "memberid", memberid, "shoppingcartid", cartId);
        require(row != null, "购物车中没有该商品");
        return row;
    }

    private Map<String, Object> product(Map<String, String> pr) {
        Map<String, Object> o = pick(pr, "productid", "productname", "productprice");
        o.put("productpicture", img("product" + v(pr, "productid")));
        return o;
    }

    private BigDecimal price(String productid, int count) {
        return dec(v(find(d.products, "productid", productid), "productprice")).multiply(BigDecimal.valueOf(count));
    }

    private Map<String, Object> reward(Map<String, String> r) {
        Map<String, Object> o = pick(r, "earntype", "incometime", "incomeperson", "incomemoney", "trademessage");
        o.put("incomepersonicon", img("avatar"));
        return o;
    }

    private BigDecimal balance(Map<String, String> me) {
        String memberid = v(me, "memberid");
        return sum(all(d.rewards, "memberid", memberid), "incomemoney").subtract(sum(all(d.withdrawals, "memberid", memberid), "withdrawmoney"));
    }

    private Map<String, Object> walletPreview(Map<String, String> me, String amount) {
        BigDecimal money = dec(amount), rate = dec(d.config.get("taxrate")), fee = dec(d.config.get("withdrawfee"));
        require(money.signum() > 0, "请输入提现金额");
        require(money.compareTo(balance(me)) <= 0, "可提现余额不足");
        BigDecimal actual = money.subtract(money.multiply(rate).setScale(2, RoundingMode.HALF_UP)).subtract(fee);
        require(actual.signum() > 0, "提现金额过低");
        return obj("withdrawtaxpoint", percent(rate), "withdrawfee", fmt(fee), "withdrawmoney", fmt(money), "actualmoney", fmt(actual));
    }

    private BigDecimal bagBalance(Map<String, String> bag) {
        return sum(all(d.repaybagdetails, "memberrepaybagid", v(bag, "memberrepaybagid")), "withdrawmoney")
                .subtract(dec(v(bag, "withdrawnmoney")));
    }

    private Map<String, Object> bagPreview(Map<String, String> me, Map<String, String> p) {
        Map<String, String> bag = find(d.repaybags, "memberid", v(me, "memberid"), "memberrepaybagid", v(p, "memberrepaybagid"));
        require(bag != null, "记录不存在");
        BigDecimal money = dec(v(p, "withdrawmoney")), fee = dec(d.config.get("bagfee"));
        require(bagBalance(bag).signum() > 0, "该笔款项已提现");
        require(money.compareTo(fee) > 0 && money.compareTo(bagBalance(bag)) <= 0, "提现金额不正确");
        return obj("withdrawtaxpoint", "", "withdrawfee", fmt(fee), "withdrawmoney", fmt(money), "actualmoney", fmt(money.subtract(fee)));
    }

    private BigDecimal tradeMoney(String amount) {
        BigDecimal money = dec(amount);
        require(money.compareTo(dec(d.config.get("minlimit"))) >= 0 && money.compareTo(dec(d.config.get("maxlimit"))) <= 0,
                "单笔交易金额需在" + d.config.get("minlimit") + "元~" + d.config.get("maxlimit") + "元之间");
        return money;
    }

    /** A new trade is "0" (processing) for its first seconds, then "1" (succeeded). */
    private String tradeStatus(Map<String, String> trade) {
        return !v(trade, "orderstatus").isEmpty() ? v(trade, "orderstatus") : ageSeconds(v(trade, "createtime")) < 5 ? "0" : "1";
    }

    // ---- repay plans: the plan record plus one entry per repayment or purchase ----

    /** Spreads the money over the dates: each day one repayment, then one ("2") or two ("1") purchases. */
    private void buildPlan(Map<String, String> plan, Map<String, String> me) {
        Map<String, String> card = find(d.cards, "bankcardnumber", v(plan, "bankcardnumber"));
        plan.put("billday", v(card, "billday"));
        plan.put("repayday", v(card, "repayday"));
        BigDecimal money = dec(v(plan, "money")), rate = dec(v(level(me), "rate")), repayFee = dec(d.config.get("repayfee"));
        String[] dates = v(plan, "repaydate").split("\\|");
        BigDecimal per = money.divide(BigDecimal.valueOf(dates.length), 0, RoundingMode.DOWN);
        BigDecimal fees = BigDecimal.ZERO, reserved = BigDecimal.ZERO;
        int purchases = "1".equals(v(plan, "tradetype")) ? 2 : 1;
        for (int i = 0; i < dates.length; i++) {
            BigDecimal amount = i == dates.length - 1 ? money.subtract(per.multiply(BigDecimal.valueOf(i))) : per;
            BigDecimal dayFees = repayFee, rest = amount;
            // Entry times are made up here. Repayments fall at 9 or 10 o'clock, the first purchase
            // at 12 to 14, and a second purchase at 16 to 18, each with a random minute.
            entry(plan, dates[i], 9 + random.nextInt(2), "还款", amount, repayFee);
            for (int j = 0; j < purchases; j++) {
                BigDecimal spend = j == purchases - 1 ? rest
                        : amount.multiply(BigDecimal.valueOf(40 + random.nextInt(21))).divide(BigDecimal.valueOf(100), 0, RoundingMode.DOWN);
                BigDecimal fee = spend.multiply(rate).setScale(2, RoundingMode.HALF_UP);
                entry(plan, dates[i], 12 + 4 * j + random.nextInt(3), "消费", spend, fee);
                rest = rest.subtract(spend);
                dayFees = dayFees.add(fee);
            }
            fees = fees.add(dayFees);
            reserved = reserved.max(amount.add(dayFees));
        }
        plan.put("totalhandlingcharge", fmt(fees));
        plan.put("bankcardreservedmoney", fmt(reserved.setScale(0, RoundingMode.CEILING)));
        plan.put("repaynumber", String.valueOf(dates.length));
    }

    private void entry(Map<String, String> plan, String date, int hour, String type, BigDecimal money, BigDecimal fee) {
        d.planentries.add(rec("repaytaskid", v(plan, "repaytaskid"), "repaydate", date,
                "repaytime", String.format("%02d:%02d", hour, random.nextInt(60)), "repaytype", type,
                "repaymoney", fmt(money), "handlingcharge", fmt(fee)));
    }

    private Map<String, String> myPlan(String memberid, String repaytaskid) {
        Map<String, String> plan = find(d.plans, "memberid", memberid, "repaytaskid", repaytaskid);
        require(plan != null && !"draft".equals(v(plan, "status")), "还款计划不存在");
        return plan;
    }

    /** An entry has run once its time is past (for a cancelled plan: before it was cancelled). */
    private boolean executed(Map<String, String> plan, Map<String, String> e) {
        // Entries are never actually carried out. One counts as done once its date and time have
        // passed on the server clock, so a committed plan moves by itself from "未开始" through "进行中"
        // to "已结束" as time passes.
        LocalDateTime at = LocalDateTime.parse(v(e, "repaydate") + "T" + v(e, "repaytime"));
        LocalDateTime until = "cancel".equals(v(plan, "status")) ? LocalDateTime.parse(v(plan, "canceltime"), TIME) : LocalDateTime.now();
        return !at.isAfter(until);
    }

    private List<Map<String, String>> done(Map<String, String> plan, String type) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> e : all(d.planentries, "repaytaskid", v(plan, "repaytaskid"))) {
            if (executed(plan, e) && (type == null || type.equals(v(e, "repaytype")))) {
                list.add(e);
            }
        }
        return list;
    }

    private String planStatus(Map<String, String> plan) {
        if ("cancel".equals(v(plan, "status"))) {
            return "已取消";
        }
        int done = done(plan, null).size();
        return done == 0 ? "未开始" : done == all(d.planentries, "repaytaskid", v(plan, "repaytaskid")).size() ? "已结束" : "进行中";
    }

    private Map<String, String> runningPlan(String cardNumber) {
        for (Map<String, String> plan : d.plans) {
            String status = "commit".equals(v(plan, "status")) ? planStatus(plan) : "";
            if ((status.equals("未开始") || status.equals("进行中")) && (cardNumber.equals(v(plan, "bankcardnumber"))
                    || cardNumber.equals(v(plan, "gatheringbankcardnumber")))) {
                return plan;
            }
        }
        return null;
    }

    /** The plan's entries grouped by date: [{repaydate, <listKey>: [...]}]. */
    private List<Object> byDate(Map<String, String> plan, java.util.function.Function<Map<String, String>, Object> row, String listKey) {
        Map<String, List<Object>> days = new TreeMap<>();
        List<Map<String, String>> entries = all(d.planentries, "repaytaskid", v(plan, "repaytaskid"));
        entries.sort(Comparator.comparing(e -> v(e, "repaytime")));
        for (Map<String, String> e : entries) {
            days.computeIfAbsent(v(e, "repaydate"), k -> new ArrayList<>()).add(row.apply(e));
        }
        List<Object> list = new ArrayList<>();
        days.forEach((date, rows) -> list.add(obj("repaydate", date, listKey, rows)));
        return list;
    }

    // ---- small helpers ----

    private static String v(Map<String, String> m, String key) {
        String s = m == null ? null : m.get(key);
        return s == null ? "" : s.trim();
    }

    private static void require(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(msg);
        }
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> r = obj("status", "00", "msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        return obj("status", "01", "msg", msg);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> pick(Map<String, String> r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, v(r, k));
        }
        return m;
    }

    /** Records whose fields equal the given key/value pairs. */
    private static List<Map<String, String>> all(List<Map<String, String>> list, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        outer:
        for (Map<String, String> r : list) {
            for (int i = 0; i < kv.length; i += 2) {
                if (!v(r, kv[i]).equals(kv[i + 1])) {
                    continue outer;
                }
            }
            out.add(r);
        }
        return out;
    }

    private static Map<String, String> find(List<Map<String, String>> list, String... kv) {
        List<Map<String, String>> found = all(list, kv);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Records whose time field starts with prefix, newest first. */
    private static List<Map<String, String>> latest(List<Map<String, String>> list, String timeKey, String prefix) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : list) {
            if (v(r, timeKey).startsWith(prefix)) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((Map<String, String> r) -> v(r, timeKey)).reversed());
        return out;
    }

    private static <T> List<Object> map(List<T> list, java.util.function.Function<T, Object> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    /** One page by startpage (from 1) and pagesize; everything when pagesize is not sent. */
    private static List<Object> page(List<Object> list, Map<String, String> p) {
        if (!v(p, "pagesize").matches("\\d+") || !v(p, "startpage").matches("\\d+")) {
            return list;
        }
        int size = Integer.parseInt(v(p, "pagesize")), from = (Math.max(1, Integer.parseInt(v(p, "startpage"))) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static BigDecimal dec(String s) {
        if (s == null || s.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的金额");
        }
    }

    private static BigDecimal sum(List<Map<String, String>> list, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> r : list) {
            total = total.add(dec(v(r, key)));
        }
        return total;
    }

    private static String fmt(BigDecimal money) {
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String percent(BigDecimal rate) {
        return rate.movePointRight(2).stripTrailingZeros().toPlainString() + "%";
    }

    private static int count(String s) {
        require(s.matches("\\d{1,4}") && Integer.parseInt(s) >= 1, "最少添加一件商品");
        return Integer.parseInt(s);
    }

    private static String day(String s, String msg) {
        require(s.matches("\\d{1,2}") && Integer.parseInt(s) >= 1 && Integer.parseInt(s) <= 31, msg);
        return String.format("%02d", Integer.parseInt(s));
    }

    private static long ageSeconds(String time) {
        return java.time.Duration.between(LocalDateTime.parse(time, TIME), LocalDateTime.now()).getSeconds();
    }

    private static String now() {
        return TIME.format(LocalDateTime.now());
    }

    private static String stamp() {
        return STAMP.format(LocalDateTime.now());
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }
}
