/*
 * Checks ApiRequest against a real local HTTP server started before each test and stopped after
 * it. The server records the posted body and answers by path, and the test expects a success
 * result or an error to reach a ServiceResultReceiver. The receiver's Handler is bound to the main
 * looper, which Robolectric only runs when told to. So call() keeps idling that looper until the
 * callback has filled the shared code and data fields.
 */
package com.brarano.avmessage.network;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brarano.avmessage.Service.ServiceResultReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String postedBody;
    /**
     * -1 stays until the receiver runs, so it never matches a real status by accident.
     */
    private int code = -1;
    private Bundle data;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                postedBody = body.toString("UTF-8");
                // Only the path /ok succeeds: it gets 200 with a status-1 JSON body, and any other
                // path gets 500 with "{}".
                boolean ok = exchange.getRequestURI().getPath().equals("/ok");
                byte[] reply = (ok ? "{\"status\":\"1\",\"message\":\"Success\"}" : "{}").getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The exact byte length is sent so the client sees a fixed-length body that ends
                // after the reply.
                exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void call(String path) throws Exception {
        // Results are posted to the main looper, so they are only delivered when that looper is
        // idled in the loop below.
        ServiceResultReceiver receiver = new ServiceResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver(new ServiceResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                code = resultCode;
                data = resultData;
            }
        });
        // The request id 17 is passed as an int, and the test expects it back as the string "17"
        // in the result Bundle.
        ApiRequest.getsInstance().callApi(new JSONObject().put("user_id", "2"), base + path, 17, receiver);
        // Polls for up to 15 seconds, idling the main looper every 20 ms; if no result comes in
        // time, data stays null and the assertions fail.
        long deadline = System.currentTimeMillis() + 15000;
        while (data == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void replyReachesTheReceiverWithItsRequestId() throws Exception {
        call("/ok");
        assertEquals(ApiRequest.STATUS_FINISHED, code);
        assertEquals("1", new JSONObject(data.getString("result")).getString("status"));
        assertEquals("17", data.getString("requestId"));
        assertEquals("2", new JSONObject(postedBody).getString("user_id"));
    }

    @Test
    public void failedRequestReachesTheReceiverAsAnError() throws Exception {
        call("/broken");
        assertEquals(ApiRequest.STATUS_ERROR, code);
        assertNotNull(data.getString(Intent.EXTRA_TEXT));
        assertFalse(data.getString(Intent.EXTRA_TEXT).isEmpty());
        // An error result is expected to carry only the message under Intent.EXTRA_TEXT, with no
        // "result" entry.
        assertNull(data.getString("result"));
    }
}
