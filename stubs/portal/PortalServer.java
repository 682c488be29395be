/*
 * Runs one loopback HTTPS server per process via startOnce, which loads the seed store and
 * publishes this server's RSA key and the gateway's modulus as system properties. Only
 * security/keyGen makes a session; every other call names it in the uniIdentifier header and sends
 * hex that is Triple-DES-decrypted under the session key, routed by serve and answered the same
 * way, and any exception yields 403 with no body. serve handles login, registration and captcha
 * calls first, then passes other user/ paths to resetStep once SMS is checked, message/ paths to
 * orderStep, and the rest to userStep.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the portal (user management and history), a small working replacement on this
 * machine: HTTPS with its own certificate (stubs/portal.p12), its own RSA key for the key exchange,
 * and the bodies as the app's client speaks them (JSON under Triple-DES with the conversation key,
 * hex on the wire). SMS codes are printed on the console, as it stands in for the phone network.
 */
public class PortalServer {

    public static final String KEYSTORE = "stubs/portal.p12";
    public static final String KEYSTORE_PASSWORD = "minipay";
    public static final String SEED = "stubs/portal-seed.json";

    private static PortalServer running;

    public final PortalStore store = new PortalStore();
    /** The gateway stand-in, started with the portal on the gateway setting's port, on the same store. */
    public gateway.GatewayServer gateway;
    private final HttpsServer server;
    private final KeyPair rsa;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> registerCodes = new ConcurrentHashMap<>();
    /** The latest SMS code and captcha, as the console shows them. */
    public volatile String lastSms;
    public volatile String lastCaptcha;

    private static class Session {
        String uniIdentifier;
        byte[] key;
        String captcha;
        String mobile;
        String smsCode;
        boolean smsChecked;
        boolean identityChecked;
    }

    /** Starts the stand-in once per process on the port of the portal setting, and hands the app its public key. */
    public static synchronized PortalServer startOnce() throws Exception {
        if (running == null) {
            running = new PortalServer(java.net.URI.create(System.getProperty("minipay.portal.url")).getPort());
            running.store.load(SEED);
            System.setProperty("minipay.portal.pubkey", hex(running.rsa.getPublic().getEncoded()));
            running.gateway = new gateway.GatewayServer(Integer.getInteger("minipay.gateway.port"), running.store);
            System.setProperty("minipay.gateway.pubkey",
                    ((java.security.interfaces.RSAPublicKey) running.gateway.sessionKeys.getPublic()).getModulus().toString(16).toUpperCase());
        }
        return running;
    }

    public PortalServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rsa = generator.generateKeyPair();

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/portal/rest/", this::handle);
        server.createContext("/b2c/qrcode/", this::notice);
        server.start();
        System.out.println("[portal] listening on https://localhost:" + port() + "/portal/rest/");
    }

    /** TLS with the stand-ins' certificate for localhost (the portal's, which the gateway stand-in serves too). */
    public static SSLContext tls() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(KEYSTORE))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/portal/rest/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply;
        int status = 200;
        try {
            if (path.equals("security/keyGen")) {
                reply = keyGen(new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class)).toString();
            } else {
                Session session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("uniIdentifier")));
                if (session == null) {
                    throw new IllegalStateException("no session");
                }
                String plain = new String(des(Cipher.DECRYPT_MODE, unhex(new String(body, StandardCharsets.US_ASCII).trim()), session.key),
                        StandardCharsets.UTF_8).trim();
                JsonObject request = new Gson().fromJson(plain, JsonObject.class);
                String userHeader = exchange.getRequestHeaders().getFirst("encryptCdhdUsrId");
                JsonObject answer = serve(path, request, session, userHeader);
                System.out.println("[portal] " + path + " " + plain + " -> " + answer);
                reply = hex(des(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8), session.key));
            }
        } catch (Exception e) {
            System.out.println("[portal] " + path + " refused: " + e);
            status = 403;
            reply = "";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** Key exchange: the client's temporary key arrives under our RSA key; the conversation key goes back under it. */
    private JsonObject keyGen(JsonObject request) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] tempKey = cipher.doFinal(unhex(request.get("key").getAsString()));
        byte[] conversationKey = new byte[16];
        random.nextBytes(conversationKey);
        Session session = new Session();
        session.key = conversationKey;
        String uniIdentifier = hex(randomBytes(8));
        session.uniIdentifier = uniIdentifier;
        sessions.put(uniIdentifier, session);
        JsonObject data = new JsonObject();
        data.addProperty("conversationKey", hex(des(Cipher.ENCRYPT_MODE, hex(conversationKey).getBytes(StandardCharsets.US_ASCII), tempKey)));
        data.addProperty("uniIdentifier", uniIdentifier);
        JsonObject reply = ok("密钥生成成功");
        reply.add("data", data);
        return reply;
    }

    private JsonObject serve(String path, JsonObject request, Session session, String userHeader) throws Exception {
        PortalStore.User user;
        switch (path) {
            case "user/getUserInfoByTermSn": {
                user = store.userOfTerminal(text(request, "termSn"));
                if (user == null) {
                    return fail("600100", "该终端未绑定用户");
                }
                JsonObject data = new JsonObject();
                data.addProperty("usrNm", user.mobile);
                return ok("查询成功", data);
            }
            case "user/imgcaptcha": {
                session.captcha = String.format("%04d", random.nextInt(10000));
                lastCaptcha = session.captcha;
                JsonObject reply = ok("获取成功");
                reply.addProperty("data", hex(captchaPng(session.captcha)));
                return reply;
            }
            case "user/checkimgcaptcha":
                if (session.captcha == null || !session.captcha.equalsIgnoreCase(text(request, "imgcode"))) {
                    return fail("100001", "图形验证码错误");
                }
                session.mobile = text(request, "mobile");
                session.smsChecked = false;
                session.identityChecked = false;
                return ok("验证码正确");
            case "user/login": {
                user = store.user(text(request, "usrNm"));
                if (user == null || !user.password.equals(text(request, "password"))) {
                    return fail("100002", "用户名或密码错误");
                }
                if (text(request, "termSn") != null) {
                    store.bind(text(request, "termSn"), user);
                }
                JsonObject data = userData(user, session);
                return ok("登录成功", data);
            }
            case "user/getMobileCode": {
                String code = smsCode(text(request, "mobile"));
                registerCodes.put(text(request, "mobile"), code);
                return ok("短信验证码已发送");
            }
            case "user/register": {
                String mobile = text(request, "mobile");
                if (store.user(mobile) != null) {
                    return fail("100004", "该手机号已注册");
                }
                String code = registerCodes.get(mobile);
                if (code == null || !code.equals(text(request, "verifyCd"))) {
                    return fail("100003", "短信验证码错误");
                }
                registerCodes.remove(mobile);
                user = store.addUser(mobile, text(request, "password"));
                if (text(request, "termSn") != null) {
                    store.bind(text(request, "termSn"), user);
                }
                return ok("注册成功", userData(user, session));
            }
            case "user/logout":
                return ok("退出成功");
            case "user/sendcaptcha":
                if (store.user(session.mobile) == null) {
                    return fail("100005", "用户不存在");
                }
                session.smsCode = smsCode(session.mobile);
                return ok("短信验证码已发送");
            case "user/checkcaptcha":
                if (session.smsCode == null || !session.smsCode.equals(text(request, "captchacode"))) {
                    return fail("100003", "短信验证码错误");
                }
                session.smsChecked = true;
                return ok("验证成功");
            default:
                break;
        }
        if (path.startsWith("user/")) {
            user = store.user(session.mobile);
            if (!session.smsChecked || user == null) {
                return fail("100008", "请先完成短信验证");
            }
            return resetStep(path, request, session, user);
        }
        String userId = userId(request.has("cdhdUsrId") ? text(request, "cdhdUsrId") : userHeader, session);
        user = store.userById(userId);
        // The orders: for a user, or for the phone's own NFC purchase, which sends the device's identifier in its place.
        if (path.startsWith("message/") && (user != null || session.uniIdentifier.equals(userId))) {
            return orderStep(path, request);
        }
        if (user == null) {
            return fail("100012", "用户未登录");
        }
        return userStep(path, request, user);
    }

    /** The steps of the password reset, after the captcha and SMS checks. */
    private JsonObject resetStep(String path, JsonObject request, Session session, PortalStore.User user) {
        switch (path) {
            case "user/enabledmethod": {
                JsonObject data = new JsonObject();
                data.addProperty("haspass", user.hasQuestion() || !user.cards.isEmpty() ? "1" : "0");
                data.addProperty("hasquestion", user.hasQuestion() ? "1" : "0");
                data.addProperty("hascard", user.cards.isEmpty() ? "0" : "1");
                return ok("查询成功", data);
            }
            case "user/findquestion": {
                if (!user.hasQuestion()) {
                    return fail("100013", "未设置安全问题");
                }
                JsonObject data = new JsonObject();
                data.addProperty("questionId", user.questionId);
                data.addProperty("questionTx", user.questionTx);
                return ok("查询成功", data);
            }
            case "user/checkquestion":
                if (!user.hasQuestion() || !user.questionId.equals(text(request, "questionId"))
                        || !user.questionAk.equals(text(request, "questionAk"))) {
                    return fail("100006", "安全问题答案错误");
                }
                session.identityChecked = true;
                return ok("验证成功");
            case "user/findusercard": {
                JsonArray data = new JsonArray();
                for (PortalStore.Card card : user.cards) {
                    JsonObject item = new JsonObject();
                    item.addProperty("cardNo", card.masked());
                    data.add(item);
                }
                return ok("查询成功", data);
            }
            case "user/checkxcardno":
                for (PortalStore.Card card : user.cards) {
                    if (card.cardNo.equals(text(request, "icardNo")) && card.masked().equals(text(request, "xcardNo"))) {
                        session.identityChecked = true;
                        return ok("验证成功");
                    }
                }
                return fail("100007", "卡号不匹配");
            case "user/restuserpwd":
                if (!session.identityChecked && (user.hasQuestion() || !user.cards.isEmpty())) {
                    return fail("100008", "身份未验证");
                }
                user.password = text(request, "newpwd");
                session.smsChecked = false;
                session.identityChecked = false;
                return ok("密码重置成功");
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    /** The calls of a logged-in user: terminals, cards, transactions, transfer cards. */
    private JsonObject userStep(String path, JsonObject request, PortalStore.User user) {
        switch (path) {
            case "ic/queryTerminal": {
                JsonArray data = new JsonArray();
                for (String termSn : store.terminalsOf(user)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("termSn", termSn);
                    data.add(item);
                }
                JsonObject reply = ok("查询成功", data);
                reply.addProperty("bindCardNum", String.valueOf(user.cards.size()));
                return reply;
            }
            case "ic/unbindTerminal":
                if (!store.terminalsOf(user).contains(text(request, "termSn"))) {
                    return fail("100009", "终端未绑定");
                }
                store.unbind(text(request, "termSn"));
                return ok("解绑成功");
            case "ic/queryCard": {
                JsonArray cards = new JsonArray();
                for (PortalStore.Card card : user.cards) {
                    JsonObject item = new JsonObject();
                    item.addProperty("bankCd", card.bankCd);
                    item.addProperty("bankNm", card.bankNm);
                    item.addProperty("card", card.masked());
                    item.addProperty("cardTp", card.cardTp);
                    cards.add(item);
                }
                JsonObject data = new JsonObject();
                data.addProperty("cardNum", String.valueOf(user.cards.size()));
                data.addProperty("termSn", text(request, "termSn"));
                data.add("cardsList", cards);
                return ok("查询成功", data);
            }
            case "ic/getCardTransInfo": {
                PortalStore.Card card = null;
                for (PortalStore.Card own : user.cards) {
                    if (own.masked().equals(text(request, "cardNo")) || own.cardNo.equals(text(request, "cardNo"))) {
                        card = own;
                    }
                }
                if (card == null) {
                    return fail("100010", "卡号不存在");
                }
                JsonArray data = new JsonArray();
                for (PortalStore.Transaction transaction : store.transactionsOf(user)) {
                    if (transaction.cardNo.equals(card.cardNo)) {
                        data.add(transaction(transaction, false));
                    }
                }
                return ok("查询成功", data);
            }
            case "ic/queryTerminalTrans":
                return transactions(request, user);
            case "ic/queryTransTypeCount": {
                Map<String, Integer> counts = new HashMap<>();
                int total = 0;
                for (PortalStore.Transaction transaction : store.transactionsOf(user)) {
                    if (matches(transaction, request)) {
                        counts.merge(transaction.transTp, 1, Integer::sum);
                        total++;
                    }
                }
                JsonArray data = new JsonArray();
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("transTp", entry.getKey());
                    item.addProperty("transCount", String.valueOf(entry.getValue()));
                    data.add(item);
                }
                JsonObject reply = ok("查询成功", data);
                reply.addProperty("totalCount", String.valueOf(total));
                return reply;
            }
            case "ic/queryTranferCommCards": {
                List<PortalStore.TransferCard> cards = user.transferCards;
                int pageSize = number(request, "pageSize", 10);
                int page = number(request, "currentPage", 1);
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * pageSize; i < Math.min(cards.size(), page * pageSize); i++) {
                    data.add(new Gson().toJsonTree(cards.get(i)));
                }
                JsonObject reply = ok("查询成功", data);
                page(reply, cards.size(), pageSize, page);
                return reply;
            }
            case "ic/saveTransferCardNo": {
                for (PortalStore.TransferCard card : user.transferCards) {
                    if (card.fwdCardNo.equals(text(request, "fwdCardNo"))) {
                        return ok("已保存");
                    }
                }
                PortalStore.TransferCard card = new PortalStore.TransferCard();
                card.seqId = store.nextSeqId();
                card.fwdCardNo = text(request, "fwdCardNo");
                card.fwdUserNm = text(request, "fwdUserNm");
                card.fwdBankNm = text(request, "fwdBankNm");
                if ((card.fwdBankNm == null || card.fwdBankNm.isEmpty()) && store.bankOf(card.fwdCardNo) != null) {
                    // the issuer, by the card's prefix, where the app leaves it out
                    card.fwdBankNm = store.bankOf(card.fwdCardNo).bankNm;
                }
                card.mobile = text(request, "mobile");
                user.transferCards.add(card);
                return ok("保存成功");
            }
            case "ic/delTransferCardNo":
                for (PortalStore.TransferCard card : user.transferCards) {
                    if (card.seqId.equals(text(request, "seqId"))) {
                        user.transferCards.remove(card);
                        return ok("删除成功");
                    }
                }
                return fail("100014", "常用卡不存在");
            case "ic/getBankInfByCardNo": {
                PortalStore.Card bank = store.bankOf(text(request, "cardNo"));
                if (bank == null) {
                    return fail("100015", "无法识别的卡号");
                }
                JsonObject data = new JsonObject();
                data.addProperty("bankCd", bank.bankCd);
                data.addProperty("bankNm", bank.bankNm);
                data.addProperty("card", text(request, "cardNo"));
                data.addProperty("cardTp", bank.cardTp);
                return ok("查询成功", data);
            }
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    /** A scanned order: its details and discounts, or the random number that goes with the discount chosen. */
    private JsonObject orderStep(String path, JsonObject request) {
        PortalStore.Order order = store.order(text(request, "transNumber"));
        if (order == null) {
            return fail("100016", "订单不存在");
        }
        if (order.paid) {
            return fail("100017", "订单已支付");
        }
        if (path.equals("message/getOrderUpointMessage")) {
            return ok("查询成功", new Gson().toJsonTree(order));
        }
        if (path.equals("message/getOrderRandomNum") && order.discount(text(request, "discountId")) != null) {
            order.rcode = String.format("%06d", random.nextInt(1000000));
            JsonObject reply = ok("获取成功");
            reply.addProperty("data", order.rcode);
            return reply;
        }
        return fail("100018", "优惠不可用");
    }

    /** The QR notify server: what the app tells of an order (scanned, trade done), recorded with the order. */
    private void notice(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/b2c/qrcode/".length());
        String query = exchange.getRequestURI().getQuery();
        PortalStore.Order order = store.order(query != null && query.startsWith("tn=") ? query.substring(3) : null);
        if (order != null) {
            order.notices.add(action);
        }
        System.out.println("[qrcode] " + action + " " + query);
        byte[] reply = ("{\"succeed\":" + (order != null) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private JsonObject transactions(JsonObject request, PortalStore.User user) {
        JsonArray data = new JsonArray();
        List<PortalStore.Transaction> all = store.transactionsOf(user);
        all.removeIf(transaction -> !matches(transaction, request));
        if (all.isEmpty()) {
            return fail("100020", "该时间段内无交易记录");
        }
        int pageSize = number(request, "pageSize", 10);
        int page = number(request, "currentPage", 1);
        long amount = 0;
        for (int i = 0; i < all.size(); i++) {
            amount += Long.parseLong(all.get(i).transAmount);
            if (i >= (page - 1) * pageSize && i < page * pageSize) {
                data.add(transaction(all.get(i), true));
            }
        }
        JsonObject reply = ok("查询成功", data);
        page(reply, all.size(), pageSize, page);
        reply.addProperty("totalAmount", String.valueOf(amount));
        return reply;
    }

    private static boolean matches(PortalStore.Transaction transaction, JsonObject request) {
        String day = transaction.transTime.substring(0, 8);
        return (text(request, "beginDt") == null || day.compareTo(text(request, "beginDt")) >= 0)
                && (text(request, "endDt") == null || day.compareTo(text(request, "endDt")) <= 0)
                && (text(request, "transTp") == null || text(request, "transTp").equals(transaction.transTp))
                && (text(request, "termSn") == null || text(request, "termSn").equals(transaction.termSn))
                && (text(request, "termSuffix") == null || String.valueOf(transaction.termSn).endsWith(text(request, "termSuffix")));
    }

    private static JsonObject transaction(PortalStore.Transaction transaction, boolean full) {
        JsonObject item = new JsonObject();
        item.addProperty("mchntName", transaction.mchntName);
        item.addProperty("transAmount", transaction.transAmount);
        item.addProperty("transCurr", transaction.transCurr);
        item.addProperty("transStatus", transaction.transStatus);
        item.addProperty("transTime", transaction.transTime);
        item.addProperty("transTp", transaction.transTp);
        if (full) {
            item.addProperty("cardNo", transaction.cardNo);
            item.addProperty("termSn", transaction.termSn);
            item.addProperty("transStn", transaction.transStn);
        }
        return item;
    }

    private static void page(JsonObject reply, int total, int pageSize, int page) {
        reply.addProperty("currentPage", String.valueOf(page));
        reply.addProperty("pageSize", String.valueOf(pageSize));
        reply.addProperty("totalNum", String.valueOf(total));
        reply.addProperty("totalPage", String.valueOf((total + pageSize - 1) / pageSize));
    }

    private JsonObject userData(PortalStore.User user, Session session) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("encryptCdhdUsrId", hex(des(Cipher.ENCRYPT_MODE, user.userId.getBytes(StandardCharsets.US_ASCII), session.key)));
        data.addProperty("usrNm", user.mobile);
        data.addProperty("mobile", user.mobile);
        data.addProperty("bindCardNum", String.valueOf(user.cards.size()));
        return data;
    }

    private String userId(String encrypted, Session session) throws Exception {
        return encrypted == null ? null
                : new String(des(Cipher.DECRYPT_MODE, unhex(encrypted), session.key), StandardCharsets.US_ASCII).trim();
    }

    private String smsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastSms = code;
        System.out.println("[portal] SMS to " + mobile + ": " + code);
        return code;
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    /** A PNG that shows the code. */
    private static byte[] captchaPng(String code) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 120, 40);
        graphics.setColor(new Color(0x0D47A1));
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        graphics.drawString(code, 24, 30);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject ok(String msg) {
        return fail("000000", msg);
    }

    private static JsonObject ok(String msg, com.google.gson.JsonElement data) {
        JsonObject reply = ok(msg);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static int number(JsonObject json, String name, int otherwise) {
        return text(json, name) == null ? otherwise : Integer.parseInt(text(json, name));
    }

    /** Triple-DES (K1K2K1 for 16 bytes), ECB, zero padding: the portal's cipher. */
    static byte[] des(int mode, byte[] data, byte[] key) throws Exception {
        byte[] key24 = new byte[24];
        System.arraycopy(key, 0, key24, 0, 16);
        System.arraycopy(key, 0, key24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key24, "DESede"));
        byte[] padded = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        return cipher.doFinal(padded);
    }

    public static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    public static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
