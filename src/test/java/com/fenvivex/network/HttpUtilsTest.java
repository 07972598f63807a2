/*
 * Sends requests built by RequestFactory through HttpUtils to an HttpServer on a free loopback
 * port and checks what arrived. The handler reads the whole body and keeps the exchange and body
 * in fields for the test. It answers with a success envelope, a Fenvivex-Ring token derived from
 * the body length and a cookie. start also points Properties at this server and seeds the token
 * first, and stop shuts the listener after each test.
 */
package com.fenvivex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.network.request.NetworkRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Requests built by RequestFactory, sent by HttpUtils to a loopback listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {
    private HttpServer server;
    private HttpExchange last;
    private String body;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Reads until -1 so the whole body is captured before replying.
            try (InputStream in = x.getRequestBody()) { for (int n; (n = in.read()) >= 0; ) b.write(n); }
            last = x;
            body = b.toString("UTF-8");
            // The token depends on the request, so a body of 10 characters yields token-10 and the
            // test can predict the issued token.
            x.getResponseHeaders().add("Fenvivex-Ring", "token-" + body.length());
            x.getResponseHeaders().add("Set-Cookie", "seen=1");
            byte[] out = "{\"code\":\"SUCCESS\",\"message\":\"\",\"resultObject\":null}".getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 reply.
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        Properties.init(RuntimeEnvironment.getApplication());
        Properties.saveHost("http://127.0.0.1:" + server.getAddress().getPort());
        Properties.saveToken("first");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String send(NetworkRequest r) throws NetworkException {
        return HttpUtils.fetchPostString(r.getUrl(), r.getParams(), r.getFiles(), r.getStringEntity(),
                r.getRequestHeader(), r.isMultiPartForm(), null);
    }

    @Test
    public void paramsGoAsJsonAndTheSessionTokenIsKept() throws Exception {
        assertTrue(send(RequestFactory.reportUserRequest(7, "it's \"bad\"")).startsWith("{\"code\":\"SUCCESS\""));
        assertEquals("/User/Report", last.getRequestURI().getPath());
        assertTrue(last.getRequestHeaders().getFirst("Content-Type").startsWith("application/json"));
        // The params go as a JSON object, with the quotes in the report text escaped.
        assertEquals("{\"content\":\"it's \\\"bad\\\"\",\"reportUserId\":7}", body);
        // The request carries the token seeded in start; the reply's token and cookie then replace
        // the stored values.
        assertEquals("first", last.getRequestHeaders().getFirst("Fenvivex-Ring"));
        String issued = "token-" + body.length();
        assertEquals(issued, Properties.getToken());
        assertEquals("seen=1", Properties.getCookies());

        send(RequestFactory.replyPetboCommentRequest("c9", "好"));
        assertEquals("/Petbo/ReplyComment", last.getRequestURI().getPath());
        assertEquals("{\"commentId\":\"c9\",\"content\":\"好\"}", body);
        // The second request sends the token issued by the first reply and the stored cookie back
        // in a Cookie header.
        assertEquals(issued, last.getRequestHeaders().getFirst("Fenvivex-Ring"));
        assertEquals("seen=1", last.getRequestHeaders().getFirst("Cookie"));

        // An image link on another host gets neither the app server's cookie nor its token.
        HttpUtils.fetchGet("http://localhost:" + server.getAddress().getPort() + "/pic.png", null, null).getBody().close();
        assertEquals(null, last.getRequestHeaders().getFirst("Cookie"));
        assertEquals(null, last.getRequestHeaders().getFirst("Fenvivex-Ring"));
    }

    @Test
    public void addingAFileSendsMultipart() throws Exception {
        File file = File.createTempFile("header", ".jpg");
        try (FileOutputStream o = new FileOutputStream(file)) { o.write("JPEGDATA".getBytes(StandardCharsets.UTF_8)); }
        ImageUploadAttach header = new ImageUploadAttach(file, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        NetworkRequest request = RequestFactory.modifyPetHeaderRequest(5, header);
        // Adding an image attachment turns the request into a multipart form.
        assertTrue(request.isMultiPartForm());
        send(request);
        assertEquals("/Pet/ModifyPetHeader", last.getRequestURI().getPath());
        assertTrue(last.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data"));
        // The petId part must carry 5. The file part must carry the file's name and a content type
        // of image/jpeg followed by 8|4|3, matching the 8-byte file and the 4 by 3 bitmap, and
        // then the raw bytes.
        assertTrue(body, body.matches("(?s).*name=\"petId\".*\r\n\r\n5\r\n.*name=\"petHeader\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: image/jpeg;8\\|4\\|3\r\n.*\r\n\r\nJPEGDATA\r\n.*"));
        file.delete();
    }
}
