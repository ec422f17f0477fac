/*
 * Reads back the peer's description of each request to check what went over the wire: method,
 * query string, form or raw body, Content-Type and the appId, timestamp and X-Test headers.
 * HttpClientUtils gets an appId and init before each test. errorOf posts a body and returns the
 * ErrorMsg from the AppException that must follow, covering JSON error bodies, plain text and a
 * refused connection. The static HttpUtils helpers run on their own CloseableHttpClient, and the
 * parameter helpers are checked without any request.
 */
package com.common.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.common.framework.core.MyHttpDelete;
import com.common.framework.exception.AppException;
import com.common.framework.exception.ErrorMsg;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StreamUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpClientUtils, HttpUtils and MyHttpDelete against a JDK HttpServer on 127.0.0.1. The peer
 * answers with the status named by a "status" query parameter (200 by default); /reply sends the
 * request body back, any other path a line describing the request.
 */
public class HttpTest {

    private static HttpServer server;
    private static String base;
    /**
     * Rebuilt before each test, since destroyClosesTheClient leaves its instance closed.
     */
    private HttpClientUtils client;

    /**
     * Bean whose public fields become parameters in declaration order, as name=bean&size=3 in the
     * assertions.
     */
    public static class Query {
        public String name = "bean";
        public Integer size = 3;
    }

    @BeforeClass
    public static void startPeer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            // Only a query beginning with status= picks the code: status=404 gives substring(7) =
            // 404, while any other query, or none, gives 200.
            int status = query != null && query.startsWith("status=") ? Integer.parseInt(query.substring(7)) : 200;
            String reply = exchange.getRequestURI().getPath().equals("/reply") ? body
                    : exchange.getRequestMethod() + " query=" + query + " appId=" + exchange.getRequestHeaders().getFirst("appId")
                    + " timestamp=" + exchange.getRequestHeaders().getFirst("timestamp") + " type=" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " x=" + exchange.getRequestHeaders().getFirst("X-Test") + " body=" + body;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // For sendResponseHeaders, -1 means no body, which an empty reply needs; 0 would mean
            // chunked.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopPeer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        client = new HttpClientUtils();
        client.setAppId("app-1");
        // init needs the appId set first, as initWithoutAppIdFails shows.
        client.init();
    }

    @Test(expected = IllegalStateException.class)
    public void initWithoutAppIdFails() {
        new HttpClientUtils().init();
    }

    @Test
    public void getSendsQueryAndHeaders() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        String html = client.get(base + "/echo", params);
        // The map keeps insertion order, the space in "x y" is form-encoded as +, and the appId
        // and timestamp headers are sent.
        assertTrue(html, html.startsWith("GET query=a=1&b=x+y appId=app-1 timestamp=1"));
        assertTrue(client.get(base + "/echo", new Query()).contains("query=name=bean&size=3 "));
        // Name-value varargs come out sorted by name: k2 then k1 are sent as k1=v1&k2=2.
        assertTrue(client.get(base + "/echo", "k2", 2, "k1", "v1").contains("query=k1=v1&k2=2 "));
        // An empty map adds no query string, so the peer reports null.
        assertTrue(client.get(base + "/echo", new HashMap<String, Object>()).contains("query=null "));
    }

    @Test
    public void postSendsFormsAndEntities() throws IOException {
        String form = "type=application/x-www-form-urlencoded; charset=UTF-8";
        String html = client.post(base + "/echo", Collections.<String, Object>singletonMap("a", "1"));
        // Form posts carry a URL-encoded UTF-8 Content-Type and the appId header.
        assertTrue(html, html.startsWith("POST ") && html.contains("appId=app-1") && html.contains(form) && html.endsWith("body=a=1"));
        assertTrue(client.post(base + "/echo", new Query()).endsWith("body=name=bean&size=3"));
        // A null value is sent as an empty one, n=.
        assertTrue(client.post(base + "/echo", "k", "v", "n", null).endsWith("body=k=v&n="));
        assertTrue(client.post(base + "/echo", new StringEntity("raw", StandardCharsets.UTF_8)).endsWith("body=raw"));
        html = client.post(base + "/echo", new StringEntity("raw", StandardCharsets.UTF_8), Collections.singletonMap("X-Test", "h"));
        assertTrue(html, html.endsWith("x=h body=raw"));
        html = client.postJson(base + "/echo", new StringEntity("{\"a\":1}", StandardCharsets.UTF_8));
        // postJson sets a plain application/json Content-Type; the space after it in the assertion
        // shows that no charset follows.
        assertTrue(html, html.contains("type=application/json ") && html.endsWith("body={\"a\":1}"));
    }

    @Test
    public void errorsBecomeAppException() throws IOException {
        // A 400 reply with an _error object: the ErrorMsg fields come from _error rather than the
        // top-level code, and httpCode comes from the status.
        ErrorMsg error = errorOf(base + "/reply?status=400", "{\"code\":\"top\",\"_error\":{\"code\":\"E1\",\"errorCode\":\"bad.input\",\"msg\":\"bad\"}}");
        assertEquals(Integer.valueOf(400), error.getHttpCode());
        Map<String, Object> expected = new HashMap<>();
        expected.put("code", "E1");
        expected.put("errorCode", "bad.input");
        expected.put("msg", "bad");
        // errorToMap holds just code, errorCode and msg, without httpCode.
        assertEquals(expected, error.errorToMap());

        // An httpCode in the body, 409, wins over the 500 status.
        error = errorOf(base + "/reply?status=500", "{\"httpCode\":409,\"msg\":\"conflict\"}");
        assertEquals(Integer.valueOf(409), error.getHttpCode());
        assertEquals("conflict", error.getMsg());

        // Even a 200 reply raises AppException when the body carries _error, and httpCode is then
        // 200.
        error = errorOf(base + "/reply", "{\"_error\":{\"msg\":\"in 200\"}}");
        assertEquals(Integer.valueOf(200), error.getHttpCode());
        assertEquals("in 200", error.getMsg());

        // A body that is not JSON becomes the msg, prefixed with "html: ".
        error = errorOf(base + "/reply?status=503", "down");
        assertEquals(Integer.valueOf(503), error.getHttpCode());
        assertEquals("html: down", error.getMsg());

        // Binding a ServerSocket to port 0 and closing it gives a port that nothing here listens
        // on; the refused connection is reported with httpCode 418.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        error = errorOf("http://127.0.0.1:" + closedPort + "/", "x");
        assertEquals(Integer.valueOf(418), error.getHttpCode());
    }

    private ErrorMsg errorOf(String uri, String body) {
        try {
            client.post(uri, new StringEntity(body, StandardCharsets.UTF_8));
        } catch (AppException e) {
            // Every error case also checks that the exception message is the ErrorMsg's msg.
            assertEquals(e.getErrorMsg().getMsg(), e.getMessage());
            return e.getErrorMsg();
        }
        // Reached only when post returned normally, which counts as a failure.
        throw new AssertionError("no AppException from " + uri);
    }

    @Test(expected = IllegalStateException.class)
    public void destroyClosesTheClient() {
        client.destroy();
        // After destroy any request throws IllegalStateException.
        client.get(base + "/echo", "a", 1);
    }

    @Test
    public void httpUtilsExecuteAndPost() throws IOException {
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("a", 1);
            params.put("b", null);
            // HttpUtils works on the caller's client; a null map value is posted as b=.
            assertTrue(HttpUtils.post(http, null, base + "/echo", params).endsWith("body=a=1&b="));
            assertTrue(HttpUtils.post(http, null, base + "/echo", new BasicNameValuePair("p", "q")).endsWith("body=p=q"));
            assertTrue(HttpUtils.post(http, null, base + "/echo", "k", 2).endsWith("body=k=2"));
            HttpPost reply = new HttpPost(base + "/reply");
            reply.setEntity(new StringEntity("h\u00e9llo", StandardCharsets.UTF_8));
            // execute returns the body decoded as UTF-8, so the é survives the round trip.
            assertEquals("h\u00e9llo", HttpUtils.execute(http, null, reply));
            try {
                // An odd varargs count leaves a name without a value and is rejected with
                // IllegalArgumentException.
                HttpUtils.post(http, null, base + "/echo", "k", 2, "odd");
                fail("odd count accepted");
            } catch (IllegalArgumentException expected) {
            }
            try {
                HttpUtils.execute(http, null, new HttpPost(base + "/reply?status=404"));
                fail("404 accepted");
            } catch (IOException e) {
                // The 404 is thrown as IOException whose message starts with the status line.
                assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP/1.1 404 Not Found"));
            }
        }
    }

    @Test
    public void httpUtilsParameters() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("k", new int[] {1, 2});
        params.put("c", Arrays.asList("x", "y"));
        params.put("s", "z");
        HttpPost post = new HttpPost(base);
        HttpUtils.addParameter(post, params);
        // addParameter expands arrays and collections into one repeated name per element, keeping
        // map order.
        assertEquals("k=1&k=2&c=x&c=y&s=z", EntityUtils.toString(post.getEntity()));
        assertEquals("http://h/p?k=1&k=2&c=x&c=y&s=z", HttpUtils.addParameter(new URIBuilder("http://h/p"), params).build().toString());
        assertEquals("http://h/p?n=1&n=2", HttpUtils.addParameter(new URIBuilder("http://h/p"), "n", new Integer[] {1, 2}).build().toString());

        params.put("k", new String[] {"1", "2"});
        params.put("n", null);
        List<NameValuePair> pairs = HttpUtils.getPairList(post, params);
        // getPairList expands the String[] but writes the List through its toString and drops the
        // null n entry.
        assertEquals("[k=1, k=2, c=[x, y], s=z]", pairs.toString());
        HttpUtils.setParams(post, pairs);
        // setParams form-encodes each pair, so [x, y] goes out as %5Bx%2C+y%5D.
        assertEquals("k=1&k=2&c=%5Bx%2C+y%5D&s=z", EntityUtils.toString(post.getEntity()));

        // toURI, unlike getPairList, keeps a null value as an empty b=.
        assertEquals("http://h/p?a=1&b=", HttpUtils.toURI("http://h/p", new LinkedHashMap<String, Object>() {{
            put("a", 1);
            put("b", null);
        }}).toString());
        // Each name appears once, in first-seen order, including names with no = or with an empty
        // value.
        assertEquals("[a, b, c]", HttpUtils.getNamesFromQueryString("a=1&b&c=&a=2").toString());
        assertTrue(HttpUtils.getNamesFromQueryString(null).isEmpty());
    }

    @Test
    public void myHttpDeleteSendsBody() throws IOException {
        // MyHttpDelete accepts an entity, so this DELETE reaches the peer with a body.
        MyHttpDelete delete = new MyHttpDelete(base + "/echo");
        delete.setEntity(new StringEntity("id=7", StandardCharsets.UTF_8));
        try (CloseableHttpClient http = HttpClients.createDefault()) {
            String html = HttpUtils.execute(http, null, delete);
            assertTrue(html, html.startsWith("DELETE ") && html.endsWith("body=id=7"));
        }
    }
}
