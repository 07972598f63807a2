package com.fenvivex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the replacement server that the app's jobs rest on, checked over HTTP. */
public class FenvivexServerTest {
    private static FenvivexServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new FenvivexServer(0).start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** POSTs a JSON body; returns {envelope, Fenvivex-Ring response header}. */
    private static Object[] post(String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        if (token != null) c.setRequestProperty("Fenvivex-Ring", token);
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) { for (int n; (n = in.read()) >= 0; ) b.write(n); }
        return new Object[]{Json.parse(b.toString("UTF-8")), c.getHeaderField("Fenvivex-Ring")};
    }

    private static String code(Object[] response) { return (String) ((Map<?, ?>) response[0]).get("code"); }

    @Test
    public void protectedCallsNeedAValidSessionWhileReadsWorkAnonymously() throws Exception {
        assertEquals("SESSION_FAILURE", code(post("/Pet/Mine", "{\"start\":0,\"max\":15}", null)));
        assertEquals("SESSION_FAILURE", code(post("/User/Follow", "{\"followUserId\":1}", "no-such-token")));
        assertEquals("SUCCESS", code(post("/Pet/Query", "{\"type\":2,\"start\":0,\"max\":15}", "no-such-token")));
    }

    @Test
    public void registerThenLoginGivesWorkingSessions() throws Exception {
        assertEquals("SUCCESS", code(post("/User/RegisterSmsCode", "{\"userPhone\":\"13700000001\"}", null)));
        Object[] reg = post("/User/Register", "{\"userPhone\":\"13700000001\",\"userPassword\":\"secret1\",\"smsCode\":\""
                + server.lastCode("13700000001") + "\"}", null);
        assertEquals("SUCCESS", code(reg));
        assertNotNull(reg[1]);
        assertEquals("ILLEGAL_ARGUMENT", code(post("/User/Login", "{\"userPhone\":\"13700000001\",\"userPassword\":\"wrong11\"}", null)));
        Object[] login = post("/User/Login", "{\"userPhone\":\"13700000001\",\"userPassword\":\"secret1\"}", null);
        assertEquals("SUCCESS", code(login));
        assertNotEquals(reg[1], login[1]);
        Object[] mine = post("/Pet/Mine", "{\"start\":0,\"max\":15}", (String) login[1]);
        assertEquals(0L, ((Map<?, ?>) ((Map<?, ?>) mine[0]).get("resultObject")).get("total"));
    }

    @Test
    public void smsCodeIsCheckedOnce() throws Exception {
        server.store().addUser("13700000002", "secret1");
        post("/User/ResetPasswordByPhone1", "{\"userPhone\":\"13700000002\"}", null);
        String sms = server.lastCode("13700000002");
        String reset = "{\"userPhone\":\"13700000002\",\"smsCode\":\"" + sms + "\",\"userPassword\":\"secret2\"}";
        assertEquals("ILLEGAL_ARGUMENT", code(post("/User/ResetPasswordByPhone2", reset.replace(sms, sms.equals("000000") ? "111111" : "000000"), null)));
        assertEquals("SUCCESS", code(post("/User/ResetPasswordByPhone2", reset, null)));
        assertEquals("ILLEGAL_ARGUMENT", code(post("/User/ResetPasswordByPhone2", reset, null)));
        assertEquals("SUCCESS", code(post("/User/Login", "{\"userPhone\":\"13700000002\",\"userPassword\":\"secret2\"}", null)));
    }
}
