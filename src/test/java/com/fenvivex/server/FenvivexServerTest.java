/*
 * Starts FenvivexServer on a free port once for the class and posts JSON to it with
 * HttpURLConnection, reading back the reply's code. The test requests a reset code and reads it
 * with lastCode. It then checks that a wrong code is refused, that the right one works once and is
 * then refused, and that the new password logs in.
 */
package com.fenvivex.server;

import static org.junit.Assert.assertEquals;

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

/** The replacement server's one-use SMS codes (no job test uses a code twice), checked over HTTP. */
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

    /** POSTs a JSON body; returns the envelope's code. */
    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        // Refusals come as a code inside a 200 reply, not as an HTTP status.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) { for (int n; (n = in.read()) >= 0; ) b.write(n); }
        return (String) ((Map<?, ?>) Json.parse(b.toString("UTF-8"))).get("code");
    }

    @Test
    public void smsCodeIsCheckedOnce() throws Exception {
        server.store().addUser("13700000002", "secret1");
        post("/User/ResetPasswordByPhone1", "{\"userPhone\":\"13700000002\"}");
        String sms = server.lastCode("13700000002");
        String reset = "{\"userPhone\":\"13700000002\",\"smsCode\":\"" + sms + "\",\"userPassword\":\"secret2\"}";
        // The wrong code is 000000, or 111111 when the real one is 000000, so it always differs
        // from the real code.
        assertEquals("ILLEGAL_ARGUMENT", post("/User/ResetPasswordByPhone2", reset.replace(sms, sms.equals("000000") ? "111111" : "000000")));
        assertEquals("SUCCESS", post("/User/ResetPasswordByPhone2", reset));
        // The code was spent by the success above.
        assertEquals("ILLEGAL_ARGUMENT", post("/User/ResetPasswordByPhone2", reset));
        // secret2 now logs in.
        assertEquals("SUCCESS", post("/User/Login", "{\"userPhone\":\"13700000002\",\"userPassword\":\"secret2\"}"));
    }
}
