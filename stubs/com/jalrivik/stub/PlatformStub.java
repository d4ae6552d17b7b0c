package com.jalrivik.stub;

import com.alibaba.fastjson.JSON;
import com.jalrivik.component.comm.RandomUtil;
import com.jalrivik.component.encrypt.AES;
import com.jalrivik.component.encrypt.EncryUtil;
import com.jalrivik.component.encrypt.RSA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Stand-in for the payment platform, for development and tests only: a small loopback HTTP server
 * that reads the merchant's signed requests, keeps orders, refunds and settlements in memory and
 * answers signed the way the platform does. It is not the real platform.
 * Start it with: mvn -q test-compile exec:java -Dexec.mainClass=com.jalrivik.stub.PlatformStub
 */
public class PlatformStub {

    private final ResourceBundle keys = ResourceBundle.getBundle("stub");
    private final String platformPrivateKey = keys.getString("platformPrivateKey");
    private final String merchantPublicKey = keys.getString("merchantPublicKey");
    private final String md5key = keys.getString("md5key");
    private final String merchantAccount = keys.getString("merchantAccount");

    // orders by the merchant's orderid, refunds by merOutOrderid, in the order they were made
    private final Map<String, TreeMap<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, TreeMap<String, Object>> refunds = new LinkedHashMap<>();
    private final List<TreeMap<String, Object>> settlements = new ArrayList<>();
    private int seq;

    /** A request that the platform's rules refuse. */
    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start();
        System.out.println("stand-ins listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the stand-in on the port that bbpayapi.properties names, one handler per URL there,
     * with the 5DD stand-in on the same server.
     */
    public static HttpServer start() throws IOException {
        ResourceBundle api = ResourceBundle.getBundle("bbpayapi");
        PlatformStub stub = new PlatformStub();
        URI payUrl = URI.create(api.getString("payUrl"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", payUrl.getPort()), 0);
        Map<String, Function<TreeMap<String, String>, TreeMap<String, Object>>> jobs = new HashMap<>();
        jobs.put("payUrl", stub::pay);
        jobs.put("orderQueryUrl", stub::orderQuery);
        jobs.put("orderBackUrl", stub::orderBack);
        jobs.put("returnOrderQueryUrl", stub::returnOrderQuery);
        jobs.put("fundsSettleUrl", stub::fundsSettle);
        jobs.put("billDownloadUrl", stub::billDownload);
        for (Map.Entry<String, Function<TreeMap<String, String>, TreeMap<String, Object>>> job : jobs.entrySet()) {
            String path = URI.create(api.getString(job.getKey())).getPath();
            server.createContext(path, exchange -> stub.handle(exchange, job.getValue()));
        }
        UddStub.register(server);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange, Function<TreeMap<String, String>, TreeMap<String, Object>> job)
            throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        Map<String, String> reply = new HashMap<>();
        try {
            if (!merchantAccount.equals(form.get("merchantaccount"))) {
                throw new Refused("1001", "unknown merchantaccount");
            }
            boolean md5 = "1".equals(form.get("encryptkey"));
            TreeMap<String, String> request = md5 ? EncryUtil.checkMD5Sign(form.get("data"), md5key)
                    : EncryUtil.checkDecryptAndSign(form.get("data"), form.get("encryptkey"), merchantPublicKey, platformPrivateKey);
            if (request == null) {
                throw new Refused("1002", "验签失败");
            }
            TreeMap<String, Object> answer;
            synchronized (this) {
                answer = job.apply(request);
            }
            if (md5) {
                answer.put("sign", EncryUtil.handleMD5(answer, md5key));
                reply.put("data", URLEncoder.encode(JSON.toJSONString(answer), "UTF-8"));
                reply.put("encryptkey", "1");
            } else {
                answer.put("sign", EncryUtil.handleRSA(answer, platformPrivateKey));
                String aesKey = RandomUtil.getRandom(16);
                reply.put("data", AES.encryptToBase64(JSON.toJSONString(answer), aesKey));
                reply.put("encryptkey", RSA.encrypt(aesKey, merchantPublicKey));
            }
        } catch (Refused e) {
            reply.put("error_code", e.code);
            reply.put("error_msg", e.getMessage());
        } catch (Exception e) {
            reply.put("error_code", "1000");
            reply.put("error_msg", "bad request: " + e);
        }
        send(exchange, JSON.toJSONString(reply));
    }

    private TreeMap<String, Object> pay(TreeMap<String, String> req) {
        String orderid = req.get("orderid");
        String amount = req.get("amount");
        if (orderid == null || amount == null) {
            throw new Refused("2001", "orderid and amount are needed");
        }
        if (orders.containsKey(orderid)) {
            throw new Refused("2002", "orderid already paid: " + orderid);
        }
        new BigDecimal(amount); // an amount that is not a decimal string is a bad request
        TreeMap<String, Object> order = new TreeMap<>();
        order.put("orderid", orderid);
        order.put("bborderid", String.format("BB%08d", ++seq));
        order.put("amount", amount);
        order.put("status", "SUCCESS");
        orders.put(orderid, order);
        return new TreeMap<>(order);
    }

    private TreeMap<String, Object> orderQuery(TreeMap<String, String> req) {
        return new TreeMap<>(findOrder(req.get("orderid"), req.get("bborderid")));
    }

    private TreeMap<String, Object> orderBack(TreeMap<String, String> req) {
        TreeMap<String, Object> order = findOrder(req.get("merOrderid"), req.get("orderid"));
        String merOutOrderid = req.get("merOutOrderid");
        if (refunds.containsKey(merOutOrderid)) {
            throw new Refused("2005", "merOutOrderid already used: " + merOutOrderid);
        }
        BigDecimal amount = new BigDecimal(req.get("amount"));
        BigDecimal left = new BigDecimal((String) order.get("amount")).subtract(refunded(order.get("orderid")));
        if (amount.compareTo(left) > 0) {
            throw new Refused("2006", "refund " + amount + " is more than the order has left: " + left);
        }
        TreeMap<String, Object> refund = new TreeMap<>();
        refund.put("merOutOrderid", merOutOrderid);
        refund.put("merOrderid", order.get("orderid"));
        refund.put("orderid", order.get("bborderid"));
        refund.put("amount", req.get("amount"));
        refund.put("status", "SUCCESS");
        refunds.put(merOutOrderid, refund);
        return new TreeMap<>(refund);
    }

    private TreeMap<String, Object> returnOrderQuery(TreeMap<String, String> req) {
        TreeMap<String, Object> refund = refunds.get(req.get("merOutOrderid"));
        if (refund == null) {
            throw new Refused("2007", "refund not found: " + req.get("merOutOrderid"));
        }
        return new TreeMap<>(refund);
    }

    private TreeMap<String, Object> fundsSettle(TreeMap<String, String> req) {
        BigDecimal amount = new BigDecimal(req.get("amount"));
        BigDecimal held = BigDecimal.ZERO;
        for (TreeMap<String, Object> order : orders.values()) {
            held = held.add(new BigDecimal((String) order.get("amount")));
        }
        held = held.subtract(refunded(null));
        for (TreeMap<String, Object> settlement : settlements) {
            held = held.subtract(new BigDecimal((String) settlement.get("amount")));
        }
        if (amount.compareTo(held) > 0) {
            throw new Refused("2008", "settlement " + amount + " is more than the merchant holds: " + held);
        }
        TreeMap<String, Object> settlement = new TreeMap<>(req);
        settlement.remove("sign");
        settlement.remove("encry");
        settlement.put("settleid", String.format("ST%08d", ++seq));
        settlement.put("status", "SUCCESS");
        settlements.add(settlement);
        return new TreeMap<>(settlement);
    }

    private TreeMap<String, Object> billDownload(TreeMap<String, String> req) {
        StringBuilder bill = new StringBuilder();
        for (TreeMap<String, Object> o : orders.values()) {
            bill.append("PAY,").append(o.get("orderid")).append(',').append(o.get("bborderid")).append(',')
                    .append(o.get("amount")).append('\n');
        }
        for (TreeMap<String, Object> r : refunds.values()) {
            bill.append("REFUND,").append(r.get("merOutOrderid")).append(',').append(r.get("merOrderid")).append(',')
                    .append(r.get("amount")).append('\n');
        }
        TreeMap<String, Object> answer = new TreeMap<>();
        answer.put("bill", bill.toString());
        return answer;
    }

    private TreeMap<String, Object> findOrder(String orderid, String bborderid) {
        for (TreeMap<String, Object> order : orders.values()) {
            if (order.get("orderid").equals(orderid) || order.get("bborderid").equals(bborderid)) {
                return order;
            }
        }
        throw new Refused("2003", "order not found");
    }

    /** What has been refunded of one order, or of all orders when orderid is null. */
    private BigDecimal refunded(Object orderid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (TreeMap<String, Object> refund : refunds.values()) {
            if (orderid == null || orderid.equals(refund.get("merOrderid"))) {
                sum = sum.add(new BigDecimal((String) refund.get("amount")));
            }
        }
        return sum;
    }

    public static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return parseQuery(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    public static Map<String, String> parseQuery(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
