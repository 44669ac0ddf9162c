// Stand-in for the account server behind https://api.store.example:81/v1/ (a sign-in service) and
// for Baidu's IP location call (https://api.map.baidu.com/location/ip), neither of which can be had
// here. It keeps accounts in memory and answers over TLS on loopback: the account calls on port 81
// (-Dport=N for another), the IP location on port 443, where the app sends it; stubs/hosts points
// both host names here. Its key and certificate, for both names, are target/stand-in.p12, which
// the build makes with keytool and the tests trust. Accounts may be given as ACCOUNT=PASSWORD.
// Run: java stubs/AccountStandIn.java 13800000000=secret1
// user.mobileverify prints the code that it makes, user.signup_v what a signup sends; the IP
// location answers from stubs/ip-locations.tsv.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountStandIn {

    static class Account {
        final String name;
        final String userId;
        String password;
        String token = "";
        final Map<String, String> profile = new HashMap<>();

        Account(String name, String userId, String password) {
            this.name = name;
            this.userId = userId;
            this.password = password;
        }
    }

    static final Map<String, Account> ACCOUNTS = new HashMap<>();
    static final Map<String, String> CODES = new HashMap<>();
    static final Random RANDOM = new Random();

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            String[] account = arg.split("=", 2);
            create(account[0], account[1]);
        }
        char[] password = "stand-in".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File("target/stand-in.p12"), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("port", 81)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/v1/", AccountStandIn::user);
        server.start();
        HttpsServer ipServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        ipServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        ipServer.createContext("/location/ip", AccountStandIn::ipLocation);
        ipServer.start();
        System.out.println("account stand-in ready on port " + server.getAddress().getPort() + ", IP location on port 443");
    }

    static Account create(String name, String password) {
        Account account = new Account(name, String.valueOf(1000 + ACCOUNTS.size()), password);
        ACCOUNTS.put(name, account);
        return account;
    }

    static synchronized void user(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/v1/".length());
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String mobile = form.getOrDefault("mobile", "");
        Account byId = null;
        for (Account account : ACCOUNTS.values()) {
            if (account.userId.equals(form.get("user_id"))) {
                byId = account;
            }
        }
        boolean tokenValid = byId != null && !byId.token.isEmpty() && byId.token.equals(form.get("token"));
        switch (call) {
            case "user.mobileverify":
                if (ACCOUNTS.containsKey(mobile)) {
                    answer(exchange, 10001, "This number is already registered", null);
                    return;
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(mobile, code);
                System.out.println("verification code for " + mobile + ": " + code);
                answer(exchange, 0, "The code has been sent", null);
                return;
            case "user.signup_v":
                System.out.println("signup of " + mobile + ": " + form);
                if (ACCOUNTS.containsKey(mobile)) {
                    answer(exchange, 10001, "This number is already registered", null);
                } else if (!form.getOrDefault("verify_code", "").equals(CODES.get(mobile))) {
                    answer(exchange, 10002, "Wrong verification code", null);
                } else {
                    CODES.remove(mobile);
                    create(mobile, form.get("pwd")).profile.putAll(form);
                    answer(exchange, 0, "Registered", null);
                }
                return;
            case "user.login":
            case "user.login_en":
                Account account = ACCOUNTS.get(form.containsKey("email") ? form.get("email") : mobile);
                if (account == null || !account.password.equals(form.get("pwd"))) {
                    answer(exchange, 10003, "Wrong account or password", null);
                } else {
                    account.token = UUID.randomUUID().toString();
                    answer(exchange, 0, "Logged in", "{\"user_id\":" + account.userId + ",\"token\":\"" + account.token + "\"}");
                }
                return;
            case "user.validation_verification":
            case "user.renewpwd":
            case "user.updateuserinformation":
            case "user.updateuserinformation_en":
                if (!tokenValid) {
                    answer(exchange, 99997, "The token is not valid", null);
                } else if (call.equals("user.validation_verification")) {
                    answer(exchange, 0, "The token is valid", "{\"is_expire\":0}");
                } else if (call.equals("user.renewpwd") && !byId.password.equals(form.get("old_pwd"))) {
                    answer(exchange, 10004, "Wrong old password", null);
                } else if (call.equals("user.renewpwd")) {
                    byId.password = form.get("new_pwd");
                    answer(exchange, 0, "Password changed", null);
                } else {
                    byId.profile.putAll(form);
                    System.out.println("profile of " + byId.name + ": " + byId.profile);
                    answer(exchange, 0, "Profile saved", null);
                }
                return;
            default:
                answer(exchange, 10000, "Unknown call", null);
        }
    }

    /**
     * The query string is ignored and only the caller's own address picks the row. Baidu's service
     * instead rejects a request that lacks a valid ak key.
     */
    static void ipLocation(HttpExchange exchange) throws IOException {
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        String body = "{\"status\":1}";
        for (String line : Files.readAllLines(Paths.get("stubs/ip-locations.tsv"))) {
            String[] row = line.split("\t");
            if (row[0].equals(caller)) {
                body = "{\"status\":0,\"content\":{\"point\":{\"x\":\"" + row[3] + "\",\"y\":\"" + row[4]
                        + "\"},\"address_detail\":{\"province\":\"" + row[1] + "\",\"city\":\"" + row[2] + "\"}}}";
            }
        }
        send(exchange, body);
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, int code, String msg, String data) throws IOException {
        send(exchange, "{\"code\":" + code + ",\"msg\":\"" + msg + "\"" + (data == null ? "" : ",\"data\":" + data) + "}");
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
