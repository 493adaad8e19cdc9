// A stand-in for the wallet server, which can't be had here. It answers the calls the library
// makes (see HttpManager and ApiUrls) from in-memory state seeded from /wallet-server.json, and
// serves the seeded banks' logos, placeholder PNGs in stubs/bank/.
// Codes that the real server would send by SMS are printed to System.out instead.
package walletserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class WalletServer {

    private static final String API = "/api/v1/securitypay/";
    private static final String AGREEMENT_PATH = "/static/protocol/agreement.html";
    private static final String AGREEMENT = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
            + "<body><h1>用户协议</h1><p>使用钱包支付即表示您同意按本协议开通钱包账户、绑定银行卡并设置支付密码。</p>"
            + "<p>本页面由钱包服务替身提供，仅用于开发与测试。</p></body></html>\n";
    private static final int PASSWORD_TRIES = 3;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> userTokens = new HashMap<>();   // userToken -> custUid
    private final Map<String, Order> orders = new HashMap<>();        // mfOrderNo -> order
    private final Map<String, Order> ordersByCust = new HashMap<>();  // partnerId/custOrderNo -> order
    private final Map<String, Code> codes = new HashMap<>();          // mobileToken or trade_id -> code
    private final Map<String, String> valiTokens = new HashMap<>();   // valiToken -> custUid
    private String lastSentCode;

    private WalletServer(HttpServer http, Data data) {
        this.http = http;
        this.data = data;
        for (Account a : data.accounts) {
            accounts.put(a.custUid, a);
        }
    }

    public static WalletServer start(int port) {
        try (InputStream in = WalletServer.class.getResourceAsStream("/wallet-server.json")) {
            Data data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            WalletServer server = new WalletServer(http, data);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("wallet server could not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The most recently "sent" SMS code, as the user would read it on their phone. */
    public synchronized String lastSentCode() {
        return lastSentCode;
    }

    public synchronized double balanceOf(String custUid) {
        Account a = accounts.get(custUid);
        return a == null ? 0 : a.balance.doubleValue();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && AGREEMENT_PATH.equals(path)) {
                send(ex, 200, "text/html; charset=utf-8", AGREEMENT);
                return;
            }
            for (Bank b : data.banks) {   // each seeded bank's logo, a placeholder in stubs/bank/
                if ("GET".equals(ex.getRequestMethod()) && path.equals("/" + b.logo_url)) {
                    try (InputStream in = WalletServer.class.getResourceAsStream("/bank" + b.logo_url.substring(b.logo_url.lastIndexOf('/')))) {
                        send(ex, 200, "image/png", in.readAllBytes());
                        return;
                    }
                }
            }
            Map<String, Object> answer = null;
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith(API) && path.endsWith(".shtml")) {
                Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    answer = call(path.substring(API.length(), path.length() - ".shtml".length()), p);
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** Answers one API call, or null for a name the server does not know. */
    private Map<String, Object> call(String name, Map<String, String> p) {
        try {
            switch (name) {
                case "createOrder": return createOrder(p);
                case "pay": return pay(p, user(p));
                case "jdpaySign": return jdpaySign(p, user(p));
                case "banklist":
                    List<Map<String, Object>> banks = new ArrayList<>();
                    for (Bank b : data.banks) {
                        banks.add(map("bankname", b.bankname, "logo_url", baseUrl() + b.logo_url));
                    }
                    return ok("bankList", banks);
                case "vailBankInfo": return vailBankInfo(p, user(p));
                case "vailCardSendCode": return vailCardSendCode(p, user(p));
                case "bindCardVailCode": return bindCardVailCode(p, user(p));
                case "setTranPwdMBSendCode": {
                    Account acc = user(p);
                    String mobileNo = accountMobile(p, acc, false);
                    noPasswordYet(acc);
                    return ok("mobileToken", sendCode(new Code("pwd", acc.custUid, mobileNo), null));
                }
                case "setTranPwdMBValiCode": {
                    Account acc = user(p);
                    noPasswordYet(acc);
                    String password = newPassword(p);
                    Code code = takeCode(p, acc, "pwd");
                    acc.phone = acc.phone.isEmpty() ? code.phone : acc.phone;
                    return setPassword(acc, password);
                }
                case "saveUserInfoAndPwd": {
                    Account acc = user(p);
                    String realName = need(p, "realName");
                    String identityNo = need(p, "identityNo");
                    checkNewIdentity(acc, realName, identityNo);
                    noPasswordYet(acc);
                    String password = newPassword(p);
                    acc.realName = realName;
                    acc.identityNo = identityNo;
                    return setPassword(acc, password);
                }
                case "setTranPwd": {
                    Account acc = user(p);
                    noPasswordYet(acc);
                    return setPassword(acc, newPassword(p));
                }
                case "resetTranPwdSendCode": {
                    Account acc = user(p);
                    checkIdentity(acc, p);
                    return ok("mobileToken", sendCode(new Code("find", acc.custUid, accountMobile(p, acc, true)), null));
                }
                case "findTranPwdSendCode": {
                    Account acc = user(p);
                    return ok("mobileToken", sendCode(new Code("find", acc.custUid, accountMobile(p, acc, false)), null));
                }
                case "findUTranPwdvaliCode": case "findTranPwdvaliCode": {
                    Account acc = user(p);
                    takeCode(p, acc, "find");
                    return valiToken(acc);
                }
                case "findTranPwdByUserInfo": {
                    Account acc = user(p);
                    checkIdentity(acc, p);
                    return valiToken(acc);
                }
                case "setTranPwdByMobile": {
                    Account acc = user(p);
                    String valiToken = need(p, "valiToken");
                    refuseIf(!acc.custUid.equals(valiTokens.get(valiToken)), "PW003", "身份验证已失效，请重新验证");
                    String password = newPassword(p);
                    valiTokens.remove(valiToken);
                    return setPassword(acc, password);
                }
                default: return null;
            }
        } catch (Fail f) {
            return f.answer;
        }
    }

    private Map<String, Object> createOrder(Map<String, String> p) {
        String custUid = need(p, "custUid");
        String receiveUid = need(p, "receiveUid");
        String custOrderNo = need(p, "custOrderNo");
        long fen;
        try {
            fen = Long.parseLong(need(p, "amount").trim());
        } catch (NumberFormatException e) {
            throw fail("PA002", "金额格式不正确");
        }
        refuseIf(fen < 0, "PA002", "金额不能小于0");
        refuseIf(custUid.equals(receiveUid), "PA003", "付款人与收款人不能相同");
        String key = p.getOrDefault("partnerId", "") + "/" + custOrderNo;
        Order order = ordersByCust.get(key);
        refuseIf(order != null && order.paid, "ER016", "订单" + custOrderNo + "已支付，请勿重复支付");
        if (order == null) {
            order = new Order();
            order.mfOrderNo = "MF" + System.currentTimeMillis() + String.format("%04d", random.nextInt(10000));
            order.custOrderNo = custOrderNo;
            ordersByCust.put(key, order);
            orders.put(order.mfOrderNo, order);
        }
        order.payer = custUid;
        order.payee = receiveUid;
        order.amount = BigDecimal.valueOf(fen, 2);
        order.name = p.getOrDefault("orderName", "");

        Account acc = account(custUid);
        String userToken = token();
        userTokens.put(userToken, custUid);
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Card c : acc.cards) {
            cards.add(map("bankName", c.bankName, "bankCardNo", c.bankCardNo,
                    "bankCardNoDesc", "尾号" + c.bankCardNo.substring(c.bankCardNo.length() - 4),
                    "mobileNo", c.phone, "logo_url", baseUrl() + bankOf(c.bankCardNo).logo_url, "bankNo", c.bankNo));
        }
        return ok("userToken", userToken, "mfOrderNo", order.mfOrderNo, "balance", yuan(acc.balance),
                "mobileNo", acc.phone, "isComplete", verified(acc) ? 1 : 0,
                "isVailPwd", acc.password != null ? 1 : 0, "bSetPwd", acc.password == null ? "1" : "0",
                "isSupportAliPay", data.isSupportAliPay, "isSupportWeChatPay", data.isSupportWeChatPay,
                "isSupportMulCard", data.isSupportMulCard, "myBankcards", cards);
    }

    private Map<String, Object> pay(Map<String, String> p, Account acc) {
        Order order = unpaidOrder(p, acc);
        switch (need(p, "payType")) {
            case "0":
                checkPassword(acc, p.get("tranpassword"));
                refuseIf(acc.balance.compareTo(order.amount) < 0, "R0013", "余额不足，当前余额" + yuan(acc.balance) + "元");
                if (!acc.company && acc.cards.isEmpty() && acc.paid.add(order.amount).compareTo(data.noCardLimit) > 0) {
                    Fail f = fail("R0015", "您尚未绑定银行卡，累计支付金额已达上限");
                    f.answer.put("limitMoney", yuan(data.noCardLimit));
                    throw f;
                }
                acc.balance = acc.balance.subtract(order.amount);
                return settle(order, acc);
            case "5":
                Code code = codes.get(p.get("trade_id"));
                refuseIf(code == null || !order.mfOrderNo.equals(code.mfOrderNo), "SM002", "验证码已失效，请重新获取");
                refuseIf(!code.code.equals(p.get("trade_code")), "SM001", "验证码错误，请重新输入");
                codes.remove(p.get("trade_id"));
                return settle(order, acc);
            case "2":
                return ok("paramStr", "out_trade_no=" + order.mfOrderNo + "&subject=" + order.name
                        + "&total_fee=" + yuan(order.amount) + "&seller_id=" + order.payee);
            case "3":
                return ok("token_id", token());
            default:
                throw fail("PT001", "不支持的支付方式");
        }
    }

    /** Credits the payee and marks the order paid; the payer's balance is already settled. */
    private Map<String, Object> settle(Order order, Account payer) {
        Account payee = account(order.payee);
        payee.balance = payee.balance.add(order.amount);
        payer.paid = payer.paid.add(order.amount);
        order.paid = true;
        return ok("leftMoney", yuan(payer.balance), "realName", payer.realName);
    }

    private void checkPassword(Account acc, String encrypted) {
        refuseIf(acc.password == null, "PW001", "尚未设置支付密码");
        refuseIf(acc.wrongTries >= PASSWORD_TRIES, "TP010", "密码错误次数过多，请找回支付密码");
        if (!acc.password.equals(decrypt(encrypted))) {
            int left = PASSWORD_TRIES - ++acc.wrongTries;
            refuseIf(left == 0, "TP010", "密码错误次数过多，请找回支付密码");
            throw fail("R0012", "支付密码错误，还可以再试" + left + "次");
        }
        acc.wrongTries = 0;
    }

    private Map<String, Object> jdpaySign(Map<String, String> p, Account acc) {
        Order order = unpaidOrder(p, acc);
        Card card = cardOf(acc, need(p, "bankCardNo"));
        refuseIf(card == null, "BK002", "未找到该银行卡，请先绑定");
        String tradeId = p.get("trade_id");
        Code old = tradeId == null ? null : codes.get(tradeId);
        if (old == null || !order.mfOrderNo.equals(old.mfOrderNo)) {
            tradeId = token();
        }
        Code code = new Code("order", acc.custUid, card.phone);
        code.mfOrderNo = order.mfOrderNo;
        return ok("trade_id", sendCode(code, tradeId));
    }

    private Map<String, Object> vailBankInfo(Map<String, String> p, Account acc) {
        String cardNo = need(p, "bankCardNo");
        Bank bank = checkCard(acc, cardNo);
        return ok("bankName", bank.bankname, "bankNo", bank.bankNo, "bankCardNo", cardNo,
                "realName", acc.realName, "identityNo", acc.identityNo, "isAuthentication", verified(acc) ? 1 : 0);
    }

    private Map<String, Object> vailCardSendCode(Map<String, String> p, Account acc) {
        String cardNo = need(p, "bankCardNo");
        Code code = new Code("card", acc.custUid, mobile(p));
        code.realName = need(p, "realName");
        code.identityNo = need(p, "identityNo");
        checkNewIdentity(acc, code.realName, code.identityNo);
        Bank bank = checkCard(acc, cardNo);
        refuseIf(!bank.bankNo.equals(need(p, "bankNo")), "BK001", "银行卡号与所选银行不符");
        code.card = new Card();
        code.card.bankName = bank.bankname;
        code.card.bankNo = bank.bankNo;
        code.card.bankCardNo = cardNo;
        code.card.phone = code.phone;
        return ok("mobileToken", sendCode(code, null));
    }

    private Map<String, Object> bindCardVailCode(Map<String, String> p, Account acc) {
        Code code = takeCode(p, acc, "card");
        if (!verified(acc)) {
            acc.realName = code.realName;
            acc.identityNo = code.identityNo;
        }
        acc.phone = acc.phone.isEmpty() ? code.phone : acc.phone;
        acc.cards.add(code.card);
        return ok("isSetPwd", acc.password == null ? 1 : 0);
    }

    private static void noPasswordYet(Account acc) {
        refuseIf(acc.password != null, "PW002", "已设置支付密码");
    }

    private static Map<String, Object> setPassword(Account acc, String password) {
        acc.password = password;
        acc.wrongTries = 0;
        return ok();
    }

    private static String newPassword(Map<String, String> p) {
        String password = decrypt(need(p, "aesTranPwd"));
        refuseIf(password == null || !password.matches("\\d{6}"), "PW004", "支付密码须为6位数字");
        return password;
    }

    /** The client's DesUtil: DES/ECB/PKCS5Padding, key "DES_KEY_PLACEHOLDER", UTF-8, Base64. */
    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** "Sends" six random digits to code.phone and keeps them under key (a new token if null). */
    private String sendCode(Code code, String key) {
        code.code = String.format("%06d", random.nextInt(1_000_000));
        lastSentCode = code.code;
        System.out.println("[wallet-server] code for " + code.phone + ": " + code.code);
        key = key == null ? token() : key;
        codes.put(key, code);
        return key;
    }

    private Code takeCode(Map<String, String> p, Account acc, String purpose) {
        String mobileToken = p.getOrDefault("mobileToken", "");
        Code code = codes.get(mobileToken);
        refuseIf(code == null || !acc.custUid.equals(code.custUid) || !purpose.equals(code.purpose),
                "SM002", "验证码已失效，请重新获取");
        refuseIf(!code.code.equals(p.get("phoneCode")), "SM001", "验证码错误，请重新输入");
        codes.remove(mobileToken);
        return code;
    }

    private Map<String, Object> valiToken(Account acc) {
        String token = token();
        valiTokens.put(token, acc.custUid);
        return ok("valiToken", token);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private Account account(String custUid) {
        return accounts.computeIfAbsent(custUid, uid -> {
            Account a = new Account();
            a.custUid = uid;
            return a;
        });
    }

    private Account user(Map<String, String> p) {
        String custUid = userTokens.get(p.get("userToken"));
        refuseIf(custUid == null, "TK001", "用户身份已失效，请重新发起支付");
        return accounts.get(custUid);
    }

    private Order unpaidOrder(Map<String, String> p, Account acc) {
        Order order = orders.get(p.get("mfOrderNo"));
        refuseIf(order == null || !order.payer.equals(acc.custUid), "OR001", "订单不存在");
        refuseIf(order.paid, "ER016", "订单" + order.custOrderNo + "已支付，请勿重复支付");
        return order;
    }

    private Bank bankOf(String cardNo) {
        return data.banks.stream().filter(b -> b.prefixes.stream().anyMatch(cardNo::startsWith))
                .findFirst().orElse(null);
    }

    private static Card cardOf(Account acc, String cardNo) {
        return acc.cards.stream().filter(c -> c.bankCardNo.equals(cardNo)).findFirst().orElse(null);
    }

    /** A new card for acc: a valid number of a supported bank, not yet bound. */
    private Bank checkCard(Account acc, String cardNo) {
        refuseIf(!luhn(cardNo), "BK004", "银行卡号不正确");
        Bank bank = bankOf(cardNo);
        refuseIf(bank == null, "BK001", "暂不支持该银行卡");
        refuseIf(cardOf(acc, cardNo) != null, "BK003", "该银行卡已绑定");
        return bank;
    }

    private static String mobile(Map<String, String> p) {
        String mobileNo = need(p, "mobileNo");
        refuseIf(!mobileNo.matches("1\\d{10}"), "MB002", "手机号格式不正确");
        return mobileNo;
    }

    /** The mobile must be the account's own (or, when cardsToo, a saved card's reserved one). */
    private static String accountMobile(Map<String, String> p, Account acc, boolean cardsToo) {
        String mobileNo = mobile(p);
        boolean known = acc.phone.isEmpty() || acc.phone.equals(mobileNo)
                || cardsToo && acc.cards.stream().anyMatch(c -> mobileNo.equals(c.phone));
        refuseIf(!known, "MB001", "手机号与预留手机号不一致");
        return mobileNo;
    }

    /** Name and ID must be the verified account's own. */
    private static void checkIdentity(Account acc, Map<String, String> p) {
        refuseIf(!verified(acc) || !sameIdentity(acc, need(p, "realName"), need(p, "identityNo")),
                "ID001", "姓名或身份证号与实名信息不符");
    }

    /** Name and ID about to be given: the account's own if verified, else any valid ID. */
    private static void checkNewIdentity(Account acc, String realName, String identityNo) {
        refuseIf(verified(acc) && !sameIdentity(acc, realName, identityNo), "ID001", "姓名或身份证号与实名信息不符");
        refuseIf(!validId(identityNo), "ID002", "身份证号码不正确");
    }

    private static boolean verified(Account acc) {
        return !acc.realName.isEmpty();
    }

    private static boolean sameIdentity(Account acc, String realName, String identityNo) {
        return realName.equals(acc.realName) && identityNo.equalsIgnoreCase(acc.identityNo);
    }

    /** 18 characters, the last an ISO 7064 MOD 11-2 check character. */
    private static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean luhn(String cardNo) {
        if (!cardNo.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int d = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        refuseIf(value == null || value.isBlank(), "PA001", "参数" + key + "不能为空");
        return value;
    }

    private static String yuan(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("respstat", "0000", "respmsg", "成功");
        m.putAll(map(keysAndValues));
        return m;
    }

    private static void refuseIf(boolean refused, String code, String message) {
        if (refused) {
            throw fail(code, message);
        }
    }

    private static Fail fail(String code, String message) {
        return new Fail(map("respstat", code, "respmsg", message));
    }

    /** An error answer, thrown from wherever a check fails. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final Map<String, Object> answer;

        Fail(Map<String, Object> answer) {
            super((String) answer.get("respmsg"), null, false, false);
            this.answer = answer;
        }
    }

    private static final class Data {
        String isSupportAliPay = "0", isSupportWeChatPay = "0", isSupportMulCard = "0";
        BigDecimal noCardLimit = BigDecimal.ZERO;            // for accounts without a card, cumulative
        List<Bank> banks = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
    }

    private static final class Bank {
        String bankNo, bankname, logo_url;
        List<String> prefixes = new ArrayList<>();
    }

    private static final class Card {
        String bankName, bankNo, bankCardNo, phone;
    }

    private static final class Account {
        String custUid;
        BigDecimal balance = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;                   // cumulative, for the no-card limit
        String phone = "", realName = "", identityNo = "";   // realName set = verified (isComplete 1)
        String password;                                     // null until set
        boolean company;
        List<Card> cards = new ArrayList<>();
        transient int wrongTries;
    }

    private static final class Order {
        String mfOrderNo, custOrderNo, payer, payee, name;
        BigDecimal amount;
        boolean paid;
    }

    /** A code "sent" by SMS, with what it authorises. */
    private static final class Code {
        final String purpose;           // "order" card payment, "card" binding, "pwd" first password, "find" recovery
        final String custUid, phone;
        String code;
        String mfOrderNo;               // for "order"
        Card card;                      // for "card", with the holder's name and ID
        String realName, identityNo;

        Code(String purpose, String custUid, String phone) {
            this.purpose = purpose;
            this.custUid = custUid;
            this.phone = phone;
        }
    }
}
