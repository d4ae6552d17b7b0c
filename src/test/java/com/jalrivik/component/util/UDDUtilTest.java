/*
 * Tests UDDUtil's settleOut and uddQuery against the 5DD handlers that PlatformStub.start adds
 * under /5dd/ on a server started fresh for each test. A payout signed with the key from
 * stub.properties is recorded and reads back, one signed with another key is refused and leaves
 * nothing behind, and a catch-all handler records what UDDUtil actually sends.
 */
package com.jalrivik.component.util;

import com.jalrivik.stub.PlatformStub;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * UDDUtil's payout and query against the 5DD stand-in.
 */
public class UDDUtilTest {

    private static final String DATA = "6222000011112222,张三,100.00";

    private final String key = ResourceBundle.getBundle("stub").getString("uddKey");
    private HttpServer server;
    private String url;

    @Before
    public void startStandIn() throws Exception {
        server = PlatformStub.start();
        // The port is read from the running server rather than written out, so the URL always
        // matches whatever start bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/5dd/";
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    private static HashMap<String, String> request(String bn, String data, String key) {
        HashMap<String, String> map = new HashMap<>();
        map.put("BN", bn);
        map.put("key", key);
        // A query passes null for data, so the request then carries only BN and key.
        if (data != null) {
            map.put("DATA", data);
        }
        return map;
    }

    @Test
    public void payoutThenQueryReturnsTheRecordedPayout() throws Exception {
        // settleOut returns the raw reply text, so the test looks for STATUS:SUCCESS in it, while
        // uddQuery gives the fields parsed into a map.
        String back = new UDDUtil().settleOut(url + "settleOut", request("BN1", DATA, key));
        assertTrue(back, back.contains("STATUS:SUCCESS"));
        HashMap<String, String> found = new UDDUtil().uddQuery(url + "query", request("BN1", null, key));
        assertEquals("SUCCESS", found.get("STATUS"));
        assertEquals(DATA, found.get("DATA"));
    }

    @Test
    public void payoutSignedWithAnotherKeyIsRefused() throws Exception {
        String back = new UDDUtil().settleOut(url + "settleOut", request("BN2", DATA, "another5ddKey"));
        assertTrue(back, back.contains("STATUS:FAIL"));
        // The refused payout is not recorded, so even a query signed with the right key finds BN2
        // as FAIL.
        assertEquals("FAIL", new UDDUtil().uddQuery(url + "query", request("BN2", null, key)).get("STATUS"));
    }

    @Test
    public void theKeyItselfIsNotSent() throws Exception {
        Map<String, String> seen = new HashMap<>();
        // The handler collects both query-string and form fields, so the test holds whether
        // UDDUtil sends a request as GET or as POST.
        server.createContext("/seen", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                seen.putAll(PlatformStub.parseQuery(query));
            }
            seen.putAll(PlatformStub.readForm(exchange.getRequestBody()));
            PlatformStub.send(exchange, "{STATUS:SUCCESS}");
        });
        String seenUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/seen";
        new UDDUtil().settleOut(seenUrl, request("BN3", DATA, key));
        new UDDUtil().uddQuery(seenUrl, request("BN3", null, key));
        assertTrue(seen.toString(), seen.containsKey("SIGN"));
        // Checking the whole printed map covers names as well as values, so the key may appear
        // nowhere, while the SIGN derived from it must be there.
        assertFalse(seen.toString(), seen.toString().contains(key));
    }
}
