package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import mifx.miui.net.CloudCoder;

/**
 * Stand-in for the account servers, on a CloudServer. The sign-in service (passport: password,
 * pass-token and two-step login, captcha, service tokens) is a plain stand-in; the account
 * endpoints (SIM activation query, SMS gateway configuration, user lookup and registration, SIM
 * binding, core info, sns tokens, find-device status, quota overview) keep what the app sends.
 * The SMS gateway is this class too: deliverSms takes a message the app sent through the shadowed
 * SmsManager, as the phone number it came from. What a user would read elsewhere (the
 * verification code sent to the phone, the captcha picture, the activation mail) sits in the
 * User's public fields.
 * Alone: java -cp target/test-classes:target/classes:<android-all, commons-codec> stub.server.AccountServer PORT
 */
public class AccountServer {
    private static final String PASSPORT = "account.passport.example";
    private static final String API = "api.account.passport.example";
    private static final String START = "&&&START&&&";
    private static final long GIB = 1024L * 1024 * 1024;
    private static final Pattern USER_PATH = Pattern.compile("/user/(\\d+)/");

    /**
     * One account as the server holds it.
     */
    public static class User {
        public final String id;
        public String password;
        public String email;
        public boolean emailVerified;
        public String phone;
        public String userName;
        /** Logins from an untrusted device need the code sent to the phone. */
        public boolean twoStep;
        /** The code last sent to the phone for the second login step. */
        public String verificationCode;
        /** Bytes each service keeps for the user, besides what the app stored here. */
        public final Map<String, Long> usage = new ConcurrentHashMap<String, Long>();
        public long quota = 5 * GIB;
        public final String passToken;
        final String psecurity;
        int failures;
        String step1Token;
        final Set<String> trustedDevices = new HashSet<String>();
        final Map<String, String> phoneTickets = new ConcurrentHashMap<String, String>();
        final Map<String, String> snsTokens = new ConcurrentHashMap<String, String>();
        final Map<String, JSONObject> findDevice = new ConcurrentHashMap<String, JSONObject>();
        final byte[] avatar;

        User(String id, String password) {
            this.id = id;
            this.password = password;
            passToken = random();
            psecurity = random();
            avatar = png(new Color(Math.abs(id.hashCode()) % 0xffffff));
        }
    }

    public final CloudServer cloud;
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    /** "hashed device id/hashed SIM id" of each activation SMS, to the number it came from. */
    public final Map<String, String> activations = new ConcurrentHashMap<String, String>();
    /** The gateway numbers handed out as the SMS configuration. */
    public final Map<String, String> gateways = new HashMap<String, String>();
    /** The code in the captcha picture last handed out. */
    public volatile String captchaCode;

    private final Map<String, User> mxUsers = new ConcurrentHashMap<String, User>();
    private final Set<String> signs = ConcurrentHashMap.newKeySet();
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> pendingServiceLogins = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String> tokenUsers = new ConcurrentHashMap<String, String>();
    private int nextUserId = 10000;

    public AccountServer(CloudServer cloud) {
        this.cloud = cloud;
        gateways.put("1", "10690000001");
        gateways.put("2", "10690000002");
        cloud.handle(PASSPORT, "/pass/serviceLogin", this::serviceLogin);
        cloud.handle(PASSPORT, "/pass/serviceLoginAuth2", this::passwordLogin);
        cloud.handle(PASSPORT, "/pass/loginStep2", this::secondStep);
        cloud.handle(PASSPORT, "/pass/sts", this::serviceToken);
        cloud.handle(PASSPORT, "/avatar/", this::avatar);
        cloud.handle("account.example", "/captcha", this::captcha);
        cloud.handle("account.example", "/pass/serviceLogin", this::channelLogin);
        cloud.handle("edge.service.example", "/channel/token", this::channelToken);
        cloud.handle("service.example", "/channel/token", this::channelToken);
        cloud.handle(API, "/pass/activate/dev/", this::activationQuery);
        cloud.handle(API, "/pass/configuration", this::configuration);
        cloud.handle(API, "/pass/v3/user@id", this::userLookup);
        cloud.handle(API, "/pass/user/full", this::register);
        cloud.handle(API, "/pass/sendActivateMessage", this::sendActivateMail);
        cloud.handle(API, "/pass/v2/safe/user/", this::safeApi);
        cloud.handle("api.micloud.example", "/mic/find/", this::findDevice);
        cloud.handle("statusapi.cloud.example", "/mic/status/", this::quota);
    }

    public static AccountServer start() throws IOException {
        return new AccountServer(CloudServer.start());
    }

    public void stop() {
        cloud.stop();
    }

    /**
     * A user who signed up elsewhere, with a verified email.
     */
    public synchronized User addUser(String email, String password) {
        User user = new User(String.valueOf(nextUserId++), password);
        user.email = email;
        user.emailVerified = true;
        users.put(user.id, user);
        return user;
    }

    /**
     * The gateway gets an SMS from the phone: "MX/device/sim/password" activates a SIM (its MX
     * user takes the password), "XM/device/sim/password" signs a phone up.
     */
    public synchronized void deliverSms(String fromPhone, String text) {
        String[] parts = text.split("/");
        if (parts.length != 4) {
            return;
        }
        activations.put(parts[1] + "/" + parts[2], fromPhone);
        if ("MX".equals(parts[0])) {
            User user = mxUsers.get(fromPhone);
            if (user == null) {
                user = new User(String.valueOf(nextUserId++), parts[3]);
                user.phone = fromPhone;
                mxUsers.put(fromPhone, user);
                users.put(user.id, user);
            }
            user.password = parts[3];
        } else if ("XM".equals(parts[0]) && find(fromPhone) == null) {
            User user = new User(String.valueOf(nextUserId++), parts[3]);
            user.phone = fromPhone;
            users.put(user.id, user);
        }
    }

    /**
     * The user follows the link in the activation mail.
     */
    public void openActivationMail(String email) {
        User user = find(email);
        if (user != null) {
            user.emailVerified = true;
        }
    }

    /**
     * By user id, else by email or phone among the people's accounts (not the SIMs' MX users).
     */
    private User find(String login) {
        if (login == null) {
            return null;
        }
        if (users.containsKey(login)) {
            return users.get(login);
        }
        for (User user : users.values()) {
            if (!mxUsers.containsValue(user) && (login.equals(user.email) || login.equals(user.phone))) {
                return user;
            }
        }
        return null;
    }

    // ---- sign-in ----

    private void serviceLogin(CloudServer.Call call) throws IOException {
        User user = find(call.cookies.get("userId"));
        String passToken = call.cookies.get("passToken");
        if (user == null) {
            replyLogin(call, new JSONObject(), 20003);
        } else if (user.passToken.equals(passToken)) {
            loggedIn(call, user);
        } else {
            replyLogin(call, meta(null), 70016);
        }
    }

    private void passwordLogin(CloudServer.Call call) throws IOException {
        User user = find(call.params.get("user"));
        if (user == null) {
            replyLogin(call, new JSONObject(), 20003);
            return;
        }
        if (!signs.remove(String.valueOf(call.params.get("_sign")))) {
            replyLogin(call, meta(null), 70016);
            return;
        }
        if (user.failures >= 3) {
            String ick = call.cookies.get("ick");
            String code = call.params.get("captCode");
            if (code == null || ick == null) {
                replyLogin(call, put(new JSONObject(), "captchaUrl", newCaptchaUrl()), 87001);
                return;
            }
            if (!code.equalsIgnoreCase(captchas.remove(ick))) {
                replyLogin(call, meta(newCaptchaUrl()), 70016);
                return;
            }
        }
        if (!user.password.equals(call.params.get("pwd"))) {
            user.failures++;
            replyLogin(call, meta(user.failures >= 3 ? newCaptchaUrl() : null), 70016);
            return;
        }
        user.failures = 0;
        if (user.email != null && !user.emailVerified && user.phone == null) {
            replyLogin(call, put(new JSONObject(), "description", "account not activated"), 70002);
        } else if (user.twoStep && !user.trustedDevices.contains(call.cookies.get("deviceId"))) {
            user.step1Token = random();
            user.verificationCode = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            call.exchange.getResponseHeaders().add("Set-Cookie", "step1Token=" + user.step1Token);
            replyLogin(call, meta(null), 81003);
        } else {
            loggedIn(call, user);
        }
    }

    private void secondStep(CloudServer.Call call) throws IOException {
        User user = find(call.params.get("user"));
        if (user == null || user.step1Token == null || !user.step1Token.equals(call.cookies.get("step1Token"))
                || !signs.remove(String.valueOf(call.params.get("_sign")))) {
            replyLogin(call, meta(null), 70016);
        } else if (!String.valueOf(user.verificationCode).equals(call.params.get("code"))) {
            replyLogin(call, meta(null), 70016);
        } else {
            user.step1Token = null;
            if ("true".equals(call.params.get("trust"))) {
                user.trustedDevices.add(call.cookies.get("deviceId"));
            }
            loggedIn(call, user);
        }
    }

    /**
     * Code 0: the pass token as a cookie, and the securities with the nonce that signs the way to
     * a service token (location).
     */
    private void loggedIn(CloudServer.Call call, User user) throws IOException {
        String sid = call.params.get("sid") == null ? "passport" : call.params.get("sid");
        String security = random();
        String nonce = String.valueOf(Math.abs(new SecureRandom().nextLong()));
        pendingServiceLogins.put(nonce, new String[] {user.id, security});
        call.exchange.getResponseHeaders().add("Set-Cookie", "userId=" + user.id);
        call.exchange.getResponseHeaders().add("Set-Cookie", "passToken=" + user.passToken);
        JSONObject pragma = new JSONObject();
        put(pragma, "ssecurity", security);
        put(pragma, "nonce", Long.valueOf(nonce));
        put(pragma, "psecurity", user.psecurity);
        call.exchange.getResponseHeaders().add("Set-Cookie", "extension-pragma=" + pragma);
        JSONObject body = new JSONObject();
        put(body, "securityStatus", 0);
        put(body, "location", "https://" + PASSPORT + "/pass/sts?sid=" + sid + "&nonce=" + nonce);
        replyLogin(call, body, 0);
    }

    /**
     * The pending login (user id, security) whose nonce the call names and signs, or null.
     */
    private String[] signedLogin(CloudServer.Call call) {
        String nonce = call.params.get("nonce");
        String[] pending = nonce == null ? null : pendingServiceLogins.remove(nonce);
        Map<String, String> signed = new HashMap<String, String>();
        signed.put("nonce", nonce);
        if (pending == null || !CloudCoder.generateSignature(null, null, signed, pending[1])
                .equals(call.params.get("clientSign"))) {
            return null;
        }
        return pending;
    }

    /**
     * A service token for the pending login, kept as its session.
     */
    private String issueToken(String[] pending) {
        String token = random();
        cloud.sessions.put(token, pending[1]);
        tokenUsers.put(token, pending[0]);
        return token;
    }

    /**
     * The location of a login: with the client sign over its nonce, a service token.
     */
    private void serviceToken(CloudServer.Call call) throws IOException {
        String[] pending = signedLogin(call);
        if (pending == null) {
            call.reply(403, "bad client sign");
            return;
        }
        String token = issueToken(pending);
        call.exchange.getResponseHeaders().add("Set-Cookie", "serviceToken=" + token);
        call.reply(200, "ok");
    }

    /**
     * The channel's login by pass token: the user, pass token and securities as cookies, and the
     * way on to a service token in Location; no Location when the pass token is refused.
     */
    private void channelLogin(CloudServer.Call call) throws IOException {
        User user = find(call.cookies.get("userId"));
        if (user == null || !user.passToken.equals(call.cookies.get("passToken"))) {
            call.reply(200, "");
            return;
        }
        String security = random();
        String nonce = String.valueOf(Math.abs(new SecureRandom().nextLong()));
        pendingServiceLogins.put(nonce, new String[] {user.id, security});
        JSONObject pragma = new JSONObject();
        put(pragma, "ssecurity", security);
        put(pragma, "nonce", Long.valueOf(nonce));
        call.exchange.getResponseHeaders().add("Location", "http://service.example/channel/token?nonce=" + nonce);
        call.exchange.getResponseHeaders().add("Set-Cookie", "userId=" + user.id);
        call.exchange.getResponseHeaders().add("Set-Cookie", "passToken=" + user.passToken);
        call.exchange.getResponseHeaders().add("Set-Cookie", "extension-pragma=" + pragma);
        call.reply(200, "");
    }

    /**
     * The channel's Location: with the client sign over its nonce, {"S":"OK","R":{the tokens}}.
     */
    private void channelToken(CloudServer.Call call) throws IOException {
        String[] pending = signedLogin(call);
        if (pending == null) {
            call.reply(200, "{\"S\":\"Err\",\"R\":\"401\"}");
            return;
        }
        String token = issueToken(pending);
        JSONObject tokens = new JSONObject();
        put(tokens, "sid", "miliao");
        put(tokens, "serviceToken", token);
        put(tokens, "token", token);
        put(tokens, "miliaoid", pending[0]);
        call.reply(200, put(put(new JSONObject(), "S", "OK"), "R", tokens).toString());
    }

    private void captcha(CloudServer.Call call) throws IOException {
        String ick = random();
        StringBuilder code = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            code.append((char) ('a' + random.nextInt(26)));
        }
        captchas.put(ick, code.toString());
        captchaCode = code.toString();
        call.exchange.getResponseHeaders().add("Set-Cookie", "ick=" + ick);
        replyBytes(call, png(Color.LIGHT_GRAY));
    }

    private void avatar(CloudServer.Call call) throws IOException {
        Matcher matcher = Pattern.compile("/avatar/(\\d+)_320\\.png").matcher(call.path);
        User user = matcher.matches() ? users.get(matcher.group(1)) : null;
        if (user == null) {
            call.reply(404, "no such avatar");
        } else {
            replyBytes(call, user.avatar);
        }
    }

    private String newCaptchaUrl() {
        return "/captcha?n=" + random();
    }

    private JSONObject meta(String captchaUrl) {
        String sign = random();
        signs.add(sign);
        JSONObject json = new JSONObject();
        put(json, "_sign", sign);
        put(json, "qs", "%3Fsid%3Dpassport");
        put(json, "callback", "https://" + PASSPORT + "/pass/sts");
        put(json, "captchaUrl", captchaUrl == null ? JSONObject.NULL : captchaUrl);
        return json;
    }

    private static void replyLogin(CloudServer.Call call, JSONObject body, int code) throws IOException {
        call.reply(200, START + put(body, "code", code));
    }

    // ---- account endpoints ----

    private void activationQuery(CloudServer.Call call) throws IOException {
        Matcher matcher = Pattern.compile("/pass/activate/dev/([^/]+)/activating").matcher(call.path);
        String imsi = call.params.get("imsi");
        String phone = matcher.matches() ? activations.get(matcher.group(1) + "/" + imsi) : null;
        JSONObject data = new JSONObject();
        if (phone != null) {
            put(data, "phone", phone);
            put(data, "imsi", imsi);
        }
        call.replyJson(put(put(new JSONObject(), "code", 0), "data", data));
    }

    private void configuration(CloudServer.Call call) throws IOException {
        JSONObject data = put(new JSONObject(), "mo", new JSONObject(gateways));
        call.replyJson(put(put(new JSONObject(), "code", 0), "data", data));
    }

    private void userLookup(CloudServer.Call call) throws IOException {
        String type = call.params.get("type");
        String id = call.params.get("externalId");
        User user = "MXPH".equals(type) ? mxUsers.get(String.valueOf(id)) : find(id);
        if (user != null && !id.equals("EM".equals(type) ? user.email : user.phone)) {
            user = null;
        }
        JSONObject data = put(new JSONObject(), "userId", user == null ? "-1" : user.id);
        call.replyJson(put(put(new JSONObject(), "code", 0), "data", data));
    }

    private synchronized void register(CloudServer.Call call) throws IOException {
        String email = call.params.get("email");
        String password = call.params.get("password");
        if (email == null || password == null || find(email) != null) {
            call.replyJson(put(put(new JSONObject(), "code", 20002), "description", "email taken or missing"));
            return;
        }
        User user = new User(String.valueOf(nextUserId++), password);
        user.email = email;
        users.put(user.id, user);
        call.replyJson(put(put(new JSONObject(), "code", 0), "data", put(new JSONObject(), "userId", user.id)));
    }

    private void sendActivateMail(CloudServer.Call call) throws IOException {
        User user = users.get(String.valueOf(call.params.get("userId")));
        boolean sent = user != null && call.params.get("address") != null
                && call.params.get("address").equals(user.email);
        call.replyJson(put(new JSONObject(), "code", sent ? 0 : 1));
    }

    /**
     * The signed calls under /user/<id>/: SIM binding, core info and sns tokens.
     */
    private void safeApi(CloudServer.Call call) throws IOException {
        User user = sessionUser(call);
        Map<String, String> params = user == null ? null : call.verifiedParams();
        if (params == null) {
            return;
        }
        try {
            JSONObject reply = put(new JSONObject(), "code", 0);
            if (call.path.endsWith("/sim/full")) {
                JSONArray list = new JSONArray();
                JSONArray imsis = new JSONArray(params.get("imsis"));
                for (int i = 0; i < imsis.length(); i++) {
                    JSONObject sim = imsis.getJSONObject(i);
                    String imsi = sim.getString("imsi");
                    if (!user.phoneTickets.containsKey(imsi)) {
                        user.phoneTickets.put(imsi, random());
                    }
                    list.put(put(new JSONObject(sim.toString()), "phoneTicket", user.phoneTickets.get(imsi)));
                }
                put(reply, "data", put(new JSONObject(), "list", list));
            } else if (call.path.endsWith("/coreInfo")) {
                put(reply, "data", coreInfo(user));
            } else if (call.path.endsWith("/accessToken/full/delete")) {
                user.snsTokens.remove(String.valueOf(params.get("snsType")));
            } else if (call.path.endsWith("/accessToken")) {
                String key = user.snsTokens.get(String.valueOf(params.get("snsType")));
                reply = key == null ? put(reply, "code", 1) : put(reply, "data", put(new JSONObject(), "key", key));
            } else {
                call.reply(404, "no such path");
                return;
            }
            call.replyJson(reply);
        } catch (JSONException e) {
            call.reply(400, "bad parameters: " + e.getMessage());
        }
    }

    private JSONObject coreInfo(User user) {
        JSONObject data = new JSONObject();
        if (user.userName != null) {
            put(data, "userName", user.userName);
        }
        put(data, "icon", "https://" + PASSPORT + "/avatar/" + user.id + ".png");
        JSONArray addresses = new JSONArray();
        if (user.phone != null) {
            addresses.put(put(put(put(new JSONObject(), "addressType", 1), "address", user.phone), "flags", 2));
        }
        if (user.email != null) {
            addresses.put(put(put(put(new JSONObject(), "addressType", 2), "address", user.email), "flags",
                    user.emailVerified ? 2 : 0));
        }
        return put(data, "userAddresses", addresses);
    }

    /**
     * POST turns the device's find-device status on (with the SIMs' phone info and a new token)
     * or off; GET gives it back.
     */
    private void findDevice(CloudServer.Call call) throws IOException {
        User user = sessionUser(call);
        Map<String, String> params = user == null ? null : call.verifiedParams();
        Matcher matcher = Pattern.compile(".*/device/([^/]+)/status").matcher(call.path);
        if (params == null) {
            return;
        }
        if (!matcher.matches()) {
            call.reply(404, "no such path");
            return;
        }
        String device = matcher.group(1);
        try {
            if ("POST".equals(call.method)) {
                boolean on = "on".equals(params.get("action"));
                JSONObject status = put(new JSONObject(), "phoneInfo", new JSONArray(params.get("phoneInfo")));
                put(status, "token", on ? random() : "");
                user.findDevice.put(device, status);
                call.replyJson(put(put(new JSONObject(), "code", 0), "data", put(new JSONObject(), "token",
                        status.getString("token"))));
            } else {
                JSONObject status = user.findDevice.get(device);
                call.replyJson(status == null ? put(new JSONObject(), "code", 1)
                        : put(put(new JSONObject(), "code", 0), "data", status));
            }
        } catch (JSONException e) {
            call.reply(400, "bad parameters: " + e.getMessage());
        }
    }

    /**
     * The overview: what the app stored here for the user, with what other services keep.
     */
    private void quota(CloudServer.Call call) throws IOException {
        User user = sessionUser(call);
        if (user == null || call.verifiedParams() == null) {
            return;
        }
        long appData = 0;
        for (Map.Entry<String, JSONObject> entry : cloud.stored.entrySet()) {
            if (entry.getKey().contains("/user/" + user.id + "/")) {
                appData += entry.getValue().toString().length();
            }
        }
        Map<String, Long> usage = new HashMap<String, Long>(user.usage);
        usage.put("AppData", usage.containsKey("AppData") ? usage.get("AppData") + appData : appData);
        JSONObject items = new JSONObject();
        long used = 0;
        for (Map.Entry<String, Long> item : usage.entrySet()) {
            used += item.getValue();
            put(items, item.getKey(), put(put(new JSONObject(), "localized_name", label(item.getKey())), "used",
                    item.getValue()));
        }
        String warn = used >= user.quota ? "full" : used * 10 >= user.quota * 9 ? "low_percent" : "none";
        JSONObject quota = put(put(put(new JSONObject(), "total", user.quota), "used", used), "warn", warn);
        put(quota, "items", items);
        call.replyJson(put(put(new JSONObject(), "code", 0), "data", put(new JSONObject(), "quota", quota)));
    }

    private static String label(String item) {
        List<String> words = new ArrayList<String>();
        for (String word : item.split("(?=[A-Z])")) {
            words.add(word);
        }
        return String.join(" ", words);
    }

    /**
     * The user whose service token the call carries, when the path names that user; else a 401
     * is sent.
     */
    private User sessionUser(CloudServer.Call call) throws IOException {
        String token = call.cookies.get("serviceToken");
        String userId = token == null ? null : tokenUsers.get(token);
        Matcher matcher = USER_PATH.matcher(call.path);
        if (userId == null || !matcher.find() || !userId.equals(matcher.group(1))) {
            call.reply(401, "unknown service token");
            return null;
        }
        return users.get(userId);
    }

    // ---- helpers ----

    private static void replyBytes(CloudServer.Call call, byte[] bytes) throws IOException {
        call.exchange.getResponseHeaders().add("Content-Type", "image/png");
        call.exchange.sendResponseHeaders(200, bytes.length);
        call.exchange.getResponseBody().write(bytes);
        call.exchange.getResponseBody().close();
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String random() {
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(new CloudServer(Integer.parseInt(args[0])));
        System.out.println("account stand-in on 127.0.0.1:" + args[0]);
    }
}
