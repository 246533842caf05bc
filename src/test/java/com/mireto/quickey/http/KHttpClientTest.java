/*
 * Checks that KHttpClient posts URL-encoded forms and returns the body, or throws HttpException.
 * The server is a JDK HttpServer on a free loopback port. Its /echo context answers with the
 * method and the raw body; its /fail context answers 500 with no body. A fresh server is started
 * before each test and stopped after it.
 */
package com.mireto.quickey.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mireto.quickey.exception.HttpException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KHttpClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            // The reply is "METHOD body", so the test sees the verb and the exact encoding
            // together.
            byte[] out = (ex.getRequestMethod() + " " + body).getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/fail", ex -> {
            // A length of -1 means the response has no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheFormAndReturnsTheBody() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("data", "a+b= c");
        params.put("v", "中");
        // The LinkedHashMap keeps parameter order. The expected body shows "+" and "=" escaped,
        // the space sent as "+", and "中" sent as its UTF-8 bytes.
        assertEquals("POST data=a%2Bb%3D+c&v=%E4%B8%AD", new KHttpClient().post(base + "/echo", null, params, null));
    }

    @Test
    public void non200AndConnectionFailuresThrowHttpException() {
        // Three failures: a 500 status, a refused connection on port 1, and a URL with no scheme.
        // Each has to come out as HttpException, not as some other exception.
        for (String url : new String[]{base + "/fail", "http://127.0.0.1:1/", "nullordercreate.php"}) {
            try {
                new KHttpClient().post(url, null, new LinkedHashMap<String, String>(), null);
                fail(url);
            } catch (HttpException expected) {
            }
        }
    }
}
