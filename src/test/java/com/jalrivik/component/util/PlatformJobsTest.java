/*
 * Runs each platform job through its util class against a PlatformStub started fresh for every
 * test, so ids such as M1 can be reused across tests. Helpers build requests: askPay returns the
 * raw reply, pay also checks it, refund fills a ReturnMoneyObject and toMap turns a request bean
 * into the map the util classes take. Tests mix encry 0 and 1 so that both reply forms are
 * covered, and the last test changes a reply in each form to see check refuse it.
 */
package com.jalrivik.component.util;

import com.alibaba.fastjson.JSON;
import com.jalrivik.component.model.QueryObject;
import com.jalrivik.component.model.RespondJson;
import com.jalrivik.component.model.ReturnMoneyObject;
import com.jalrivik.component.model.SettleMoneyObject;
import com.jalrivik.stub.PlatformStub;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each platform job through its util class, against the platform stand-in (fresh for every test).
 */
public class PlatformJobsTest {

    private HttpServer server;

    /**
     * Without a fresh server each test, the second payment of M1 would be refused as already paid
     * (error 2002).
     */
    @Before
    public void startStandIn() throws Exception {
        server = PlatformStub.start();
    }

    @After
    public void stopStandIn() {
        // stop(0) releases the port at once, so the next test can bind the same port named in
        // bbpayapi.properties.
        server.stop(0);
    }

    /**
     * Returns the reply unchecked so that a test can alter its data before calling check.
     */
    private static RespondJson askPay(String orderid, String amount, String encry) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("encry", encry);
        map.put("orderid", orderid);
        map.put("amount", amount);
        PayUtil payUtil = new PayUtil();
        return JSON.parseObject(payUtil.ask(payUtil.assemble(map)), RespondJson.class);
    }

    private static TreeMap<String, String> pay(String orderid, String amount, String encry) throws Exception {
        RespondJson rj = askPay(orderid, amount, encry);
        return new PayUtil().check(rj.getData(), rj.getEncryptkey());
    }

    /**
     * fastjson turns a bean into a JSONObject, which is a Map, so the cast holds but cannot be
     * checked for the generic types.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Object request) {
        return (Map<String, Object>) JSON.toJSON(request);
    }

    private static ReturnMoneyObject refund(String merOrderid, String merOutOrderid, String amount, String encry) {
        ReturnMoneyObject refund = new ReturnMoneyObject();
        refund.setEncry(encry);
        refund.setMerOrderid(merOrderid);
        refund.setMerOutOrderid(merOutOrderid);
        refund.setAmount(amount);
        return refund;
    }

    @Test
    public void payReturnsTheNewBborderid() throws Exception {
        TreeMap<String, String> back = pay("M1", "100.00", "0");
        assertEquals("M1", back.get("orderid"));
        assertEquals("100.00", back.get("amount"));
        assertNotNull(back.get("bborderid"));
    }

    /**
     * Querying by the merchant's orderid must return the bborderid that the payment reply gave.
     */
    @Test
    public void orderQueryFindsThePaidOrder() throws Exception {
        String bborderid = pay("M1", "100.00", "1").get("bborderid");
        QueryObject query = new QueryObject();
        query.setEncry("1");
        query.setOrderid("M1");
        TreeMap<String, String> back = new OrderQueryUtil().orderQuery(toMap(query));
        assertEquals(bborderid, back.get("bborderid"));
        assertEquals("100.00", back.get("amount"));
    }

    /**
     * In the refund reply, orderid holds the platform's bborderid, while the merchant's M1 comes
     * back under merOrderid.
     */
    @Test
    public void orderBackRecordsTheRefund() throws Exception {
        String bborderid = pay("M1", "100.00", "0").get("bborderid");
        TreeMap<String, String> back = new OrderBackUtil().orderBack(toMap(refund("M1", "R1", "30.00", "0")));
        assertEquals("R1", back.get("merOutOrderid"));
        assertEquals(bborderid, back.get("orderid"));
        assertEquals("30.00", back.get("amount"));
    }

    @Test
    public void returnOrderQueryFindsTheRefund() throws Exception {
        pay("M1", "100.00", "1");
        new OrderBackUtil().orderBack(toMap(refund("M1", "R1", "30.00", "1")));
        Map<String, Object> query = new HashMap<>();
        query.put("encry", "1");
        query.put("merOutOrderid", "R1");
        TreeMap<String, String> back = new ReturnOrderQueryUtil().returnOrderQuery(query);
        assertEquals("M1", back.get("merOrderid"));
        assertEquals("30.00", back.get("amount"));
    }

    @Test
    public void fundsSettleRecordsTheSettlement() throws Exception {
        pay("M1", "100.00", "0");
        SettleMoneyObject settle = new SettleMoneyObject();
        settle.setEncry("0");
        settle.setAmount("60.00");
        settle.setTake_user("张三");
        settle.setBank_config("B1");
        TreeMap<String, String> back = new FundsSettleUtil().fundsSettle(toMap(settle));
        assertNotNull(back.get("settleid"));
        assertEquals("60.00", back.get("amount"));
        assertEquals("张三", back.get("take_user"));
    }

    /**
     * Two PAY lines and one REFUND line, each ending in a newline; split drops the trailing empty
     * string, so the count is exactly 3.
     */
    @Test
    public void billDownloadListsOrdersAndRefunds() throws Exception {
        pay("M1", "100.00", "0");
        pay("M2", "20.00", "1");
        new OrderBackUtil().orderBack(toMap(refund("M1", "R1", "30.00", "0")));
        Map<String, Object> map = new HashMap<>();
        map.put("encry", "1");
        String bill = new BillDownloadUtil().billDownload(map).get("bill");
        assertEquals(3, bill.split("\n").length);
        assertTrue(bill.contains("M2"));
        // A refund line reads REFUND, then merOutOrderid, merOrderid and amount.
        assertTrue(bill.contains("REFUND,R1,M1,30.00"));
    }

    @Test
    public void unpaidOrderQueryReturnsOnlyTheError() throws Exception {
        QueryObject query = new QueryObject();
        query.setEncry("0");
        query.setOrderid("NEVER");
        TreeMap<String, String> back = new OrderQueryUtil().orderQuery(toMap(query));
        assertEquals(2, back.size());
        assertNotNull(back.get("error_code"));
        assertNotNull(back.get("error_msg"));
    }

    /**
     * In the MD5 form the data is URL-encoded JSON, so swapping 100.00 for 900.00 changes the
     * amount but keeps the old sign, and the recomputed digest no longer matches.
     */
    @Test
    public void checkRefusesAChangedAnswerInBothModes() throws Exception {
        RespondJson md5 = askPay("M1", "100.00", "1");
        String changed = md5.getData().replace("100.00", "900.00");
        assertEquals("验签失败！", new PayUtil().check(changed, "1").get("status"));

        RespondJson rsa = askPay("M2", "100.00", "0");
        // Changing the first Base64 character changes the first AES block, so decryption, JSON
        // parsing or the signature check fails; the choice between A and B makes sure the
        // character really changes.
        char first = rsa.getData().charAt(0);
        changed = (first == 'A' ? 'B' : 'A') + rsa.getData().substring(1);
        assertEquals("验签失败！", new PayUtil().check(changed, rsa.getEncryptkey()).get("status"));
    }
}
