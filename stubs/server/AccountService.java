package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Part of the app servers' stand-in (see AppServer): the YCE API's init and account calls. Accounts live in memory:
 * an e-mail sign-up or sign-in mails a six-digit code (here: logs it), the code signs in and hands out tokens, and
 * sign-out, delete and account sharing act on them. The e-mail and code come encrypted with the public key that
 * init hands out, as the app's RequestSigner sends them. No purchase, trial or credit is granted: every account
 * holds no credit tokens.
 */
final class AccountService {
    /** The account type of an e-mail account, as the app's AccType sends it: the only kind kept here. */
    private static final String EMAIL_ACCOUNT = "aEmail";
    private final AppServer server;
    /** Kept across restarts, as the app keeps the init answer that hands out its public half. */
    private static final KeyPair keys = generateKeys();
    private final SecureRandom random = new SecureRandom();

    private static final class Account {
        final String userId = UUID.randomUUID().toString();
        final String accId = UUID.randomUUID().toString();
        final String email;
        final String bcAccessToken = UUID.randomUUID().toString();
        String name;
        String avatarId;
        boolean verified;

        Account(String email) {
            this.email = email;
            this.name = email.substring(0, Math.max(0, email.indexOf('@')));
        }
    }

    /** A code mailed to an address, waiting to be entered. */
    private static final class Pending {
        final String email;
        final String code;

        Pending(String email, String code) {
            this.email = email;
            this.code = code;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Pending> pending = new LinkedHashMap<>();
    private final Map<String, String> sentCodes = new LinkedHashMap<>();
    /** Access token and refresh token to the account's e-mail. */
    private final Map<String, String> accessTokens = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new LinkedHashMap<>();

    AccountService(AppServer server) {
        this.server = server;
    }

    private static KeyPair generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String getSentCode(String email) {
        return sentCodes.get(email);
    }

    synchronized void handle(String call, AppServer.Request request) throws IOException {
        if (call.equals("init")) {
            request.sendJson(200, map("status", 200, "result", initResult()));
            return;
        }
        JsonObject body = request.json();
        switch (call.substring("user/".length())) {
            case "reqVerify":
                reqVerify(body, request);
                break;
            case "signUpWithBc":
                signUp(body, request);
                break;
            case "authWithBc":
                signIn(body, request);
                break;
            case "getUserInfo":
                userInfo(body, request);
                break;
            case "update":
            case "updateWithBc":
                update(body, request);
                break;
            case "refresh":
                refresh(body, request);
                break;
            case "revokeWithBc":
                signOut(body, request);
                break;
            case "deleteAccount":
            case "deleteAccountWithBc":
                delete(body, request);
                break;
            case "shareAccount":
                share(body, request);
                break;
            case "cancelShareAccount":
                answer(request, accountOf(body) == null ? null : "OK");
                break;
            case "getToken":
            case "getTokenHistory":
                // No credit is granted: a signed-in account holds no tokens and has no history.
                if (accountOf(body) == null) {
                    fail(request, 401, "InvalidAccessToken", "Invalid accessToken");
                } else {
                    request.sendJson(200, map("results", Collections.emptyList()));
                }
                break;
            default:
                fail(request, 404, "NotFound", "no such call: " + call);
        }
    }

    private Map<String, Object> initResult() {
        String yce = server.getAddress() + "/yce/";
        Map<String, Object> user = new LinkedHashMap<>();
        for (String call : new String[]{"reqVerify", "signUpWithBc", "authWithBc", "revokeWithBc", "deleteAccountWithBc",
                "deleteAccount", "getUserInfo", "refresh", "getToken", "getTokenHistory", "update", "updateWithBc",
                "shareAccount", "cancelShareAccount"}) {
            user.put(call, yce + "user/" + call);
        }
        return map("user", user,
                "task", map("run", yce + "task/run", "status", yce + "task/status", "cancel", yce + "task/cancel"),
                "misc", map("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())),
                "file", map("getReqUrl", yce + "file/getReqUrl", "getDownloadUrl", yce + "file/getDownloadUrl"));
    }

    /** Sign-in by e-mail: an address with an account gets a code; one without is told so (the app then signs up). */
    private void reqVerify(JsonObject body, AppServer.Request request) throws IOException {
        String email = decrypt(text(body, "mailToken")).get("email");
        Account account = email == null ? null : accounts.get(email);
        if (account == null || !account.verified) {
            fail(request, 400, "InvalidAccount", "no account for this address");
            return;
        }
        request.sendJson(200, map("result", map("enUniqueId", mailCode(email))));
    }

    private void signUp(JsonObject body, AppServer.Request request) throws IOException {
        if (!EMAIL_ACCOUNT.equals(text(body, "accType"))) {
            // The social sign-in services are not rebuilt: their tokens can't be checked here.
            fail(request, 400, "InvalidAuthentication", "only e-mail accounts are kept here");
            return;
        }
        String email = decrypt(text(body, "idToken")).get("email");
        if (email == null) {
            fail(request, 400, "InvalidParameters", "no e-mail address");
            return;
        }
        Account account = accounts.get(email);
        boolean firstTime = account == null;
        if (firstTime) {
            account = new Account(email);
            accounts.put(email, account);
        }
        request.sendJson(200, map("result", map("enUniqueId", mailCode(email), "firstTime", firstTime)));
    }

    /** The code's check: a right code verifies the account and starts a session. */
    private void signIn(JsonObject body, AppServer.Request request) throws IOException {
        Map<String, String> token = decrypt(text(body, "idToken"));
        Pending sent = pending.get(String.valueOf(token.get("enUniqueId")));
        if (!EMAIL_ACCOUNT.equals(text(body, "accType")) || sent == null || !sent.code.equals(token.get("code"))) {
            fail(request, 401, "InvalidAuthentication", "wrong code");
            return;
        }
        pending.remove(token.get("enUniqueId"));
        Account account = accounts.get(sent.email);
        if (account == null) {
            fail(request, 400, "InvalidAccount", "the account was deleted");
            return;
        }
        account.verified = true;
        request.sendJson(200, map("result", session(account)));
    }

    private void userInfo(JsonObject body, AppServer.Request request) throws IOException {
        Account account = accountOf(body);
        if (account == null) {
            fail(request, 401, "InvalidAccessToken", "Invalid accessToken");
            return;
        }
        request.sendJson(200, map("result", map("userId", account.userId, "email", account.email, "emailStatus", "Verified",
                "name", account.name, "altName", account.name, "avatarUrl", account.avatarId == null ? null
                        : server.getAddress() + "/yce/files/" + account.avatarId,
                "accounts", Collections.singletonList(map("accType", "email", "accId", account.accId)))));
    }

    private void update(JsonObject body, AppServer.Request request) throws IOException {
        Account account = accountOf(body);
        if (account != null) {
            if (body.has("altName")) {
                account.name = text(body, "altName");
            }
            if (body.has("avatarId")) {
                account.avatarId = text(body, "avatarId");
            }
        }
        answer(request, account == null ? null : "OK");
    }

    private void refresh(JsonObject body, AppServer.Request request) throws IOException {
        String email = refreshTokens.remove(text(body, "refreshToken"));
        Account account = email == null ? null : accounts.get(email);
        if (account == null) {
            fail(request, 401, "InvalidToken", "Invalid refreshToken");
            return;
        }
        accessTokens.values().remove(email);
        Map<String, Object> session = session(account);
        request.sendJson(200, map("result", map("accessToken", session.get("accessToken"), "refreshToken", session.get("refreshToken"), "sharing", false)));
    }

    /** Ends the session that the refresh token names. */
    private void signOut(JsonObject body, AppServer.Request request) throws IOException {
        String email = refreshTokens.remove(text(body, "refreshToken"));
        if (email == null) {
            fail(request, 401, "InvalidAuthentication", "no such session");
            return;
        }
        accessTokens.values().remove(email);
        answer(request, "OK");
    }

    private void delete(JsonObject body, AppServer.Request request) throws IOException {
        Account account = accountOf(body);
        if (account == null) {
            fail(request, 401, "InvalidAuthentication", "Invalid accessToken");
            return;
        }
        if (!account.accId.equals(text(body, "accId"))) {
            fail(request, 400, "BadRequest", "Invalid accId");
            return;
        }
        accounts.remove(account.email);
        accessTokens.values().removeAll(Collections.singleton(account.email));
        refreshTokens.values().removeAll(Collections.singleton(account.email));
        answer(request, "OK");
    }

    /** Links the signed-in account to the device: the sharer's session is handed on. */
    private void share(JsonObject body, AppServer.Request request) throws IOException {
        Account account = accountOf(body);
        if (account == null) {
            fail(request, 401, "InvalidAccessToken", "Invalid accessToken");
            return;
        }
        Map<String, Object> session = session(account);
        request.sendJson(200, map("result", map("accessToken", session.get("accessToken"), "refreshToken", session.get("refreshToken"))));
    }

    private Map<String, Object> session(Account account) {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, account.email);
        refreshTokens.put(refreshToken, account.email);
        return map("accessToken", accessToken, "refreshToken", refreshToken, "bcAccessToken", account.bcAccessToken);
    }

    /** The account whose session the body's access token names, or null. */
    private Account accountOf(JsonObject body) {
        String email = accessTokens.get(text(body, "accessToken"));
        return email == null ? null : accounts.get(email);
    }

    private String mailCode(String email) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        String enUniqueId = UUID.randomUUID().toString();
        pending.put(enUniqueId, new Pending(email, code));
        sentCodes.put(email, code);
        AppServer.LOG.info("sign-in code for " + email + ": " + code);
        return enUniqueId;
    }

    /** The fields of a token the app encrypted with init's public key ("email=...&timestamp=..."); empty if unreadable. */
    private Map<String, String> decrypt(String token) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (token == null) {
            return fields;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String text = new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
        } catch (Exception e) {
            AppServer.LOG.warning("unreadable token: " + e);
        }
        return fields;
    }

    private static void answer(AppServer.Request request, String result) throws IOException {
        if (result == null) {
            fail(request, 401, "InvalidAccessToken", "Invalid accessToken");
        } else {
            request.sendJson(200, map("result", result));
        }
    }

    static void fail(AppServer.Request request, int code, String errorCode, String error) throws IOException {
        request.sendJson(code, map("errorCode", errorCode, "error", error));
    }

    static String text(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonPrimitive() ? body.get(name).getAsString() : null;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }
}
