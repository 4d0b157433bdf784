/*
 * Checks HttpClientHelper against a local test server, covering a form POST made through
 * TestBackend and an asynchronous GET whose result arrives in a callback. A server is started
 * before each test and stopped after it, including the test that connects to a port where nothing
 * listens.
 */
package com.galvanix.openitemsdk.helpers.http;

import com.galvanix.accesscontrol.TestBackend;

import org.apache.http.conn.HttpHostConnectException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {

    private EstateServer server;

    @Before
    public void startServer() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void formPostAndGetAreReadIntoTheResult() throws Exception {
        // The contact number is sent with spaces in it, and the server still returns two client
        // contracts for it.
        HttpResponseResult posted = TestBackend.post(server.baseUrl() + "Contacts/RequestClientContractForContactNumber",
                Collections.singletonMap("ContactNumber", "082 765 4321"));
        assertNull(posted.Error);
        assertEquals(200, posted.JSONObjectResult.getInt("ReturnCode"));
        assertEquals(2, posted.JSONObjectResult.getJSONArray("Clients").length());

        AtomicReference<HttpResponseResult> got = new AtomicReference<>();
        // GET runs asynchronously and hands its HttpResponseResult to the callback, so the test
        // waits until the reference is set.
        HttpClientHelper.GET(server.baseUrl() + "api/MaintenanceMessage?ClientID=0&ClientConfigKey=oakridge", got::set);
        TestBackend.await(() -> got.get() != null);
        assertNull(got.get().Error);
        assertEquals(200, got.get().JSONObjectResult.getInt("ReturnCode"));
        // The raw response text is kept alongside the parsed JSON.
        assertTrue(got.get().StringResult.contains("MaintenanceMessage"));
    }

    @Test
    public void aServerThatDoesNotListenGivesAConnectError() throws Exception {
        int port;
        // Binding to port 0 lets the OS choose a free port. Closing the socket at once leaves
        // nothing listening there, so the later connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AtomicReference<HttpResponseResult> got = new AtomicReference<>();
        HttpClientHelper.GET(EstateServer.baseUrl(port) + "api/MaintenanceMessage", got::set);
        TestBackend.await(() -> got.get() != null);
        // A refused connection is reported in Error rather than thrown, and no JSON is parsed.
        assertTrue(String.valueOf(got.get().Error), got.get().Error instanceof HttpHostConnectException);
        assertNull(got.get().JSONObjectResult);
    }
}
