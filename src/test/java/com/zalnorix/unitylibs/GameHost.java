/*
 * Base class for the Robolectric tests. Before each test it resets the shared static state of
 * DeviceUtil and AdsManager and sets the country to "us". After each test it stops every HTTP
 * server it started. Subclasses use it to launch ZalnoRixActivity, edit manifest meta-data and the
 * country, read Android logs by tag, and create local endpoints whose POSTed JSON records and
 * request count they can wait on.
 */
package com.zalnorix.unitylibs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.model.runtimeJson;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Does the host's part for the tests: the launch as the game does it, meta-data, logs, endpoints. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {

    protected Application app;
    private final List<HttpServer> servers = new ArrayList<>();

    /**
     * Static fields outlive one test. Resetting them means each test starts with a fresh config,
     * the config flag unset, an empty share path list and a null geography.
     */
    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        DeviceUtil.configJson = new runtimeJson();
        DeviceUtil.isConfigInit = false;
        DeviceUtil.mSharePath.clear();
        AdsManager.cfug = null;
        setCountry("us");
    }

    @After
    public void stopServers() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** Launches ZalnoRixActivity and lets the main looper run the SDK init and the first loads. */
    protected ZalnoRixActivity launch() {
        // setup() takes the activity through create, start and resume. idle() then runs the tasks
        // onCreate posted, such as the notch check.
        ZalnoRixActivity activity = Robolectric.buildActivity(ZalnoRixActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task due now on the main looper without moving its clock, so delayed tasks
        // such as load retries stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void setMeta(String key, Object value) {
        // Writes straight into the meta-data Bundle of the app's package info. A value that is
        // neither Boolean nor String throws ClassCastException.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value instanceof Boolean) {
            meta.putBoolean(key, (Boolean) value);
        } else {
            meta.putString(key, (String) value);
        }
    }

    protected void setCountry(String iso) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static int count(String tag, String prefix) {
        int count = 0;
        for (String line : logs(tag)) {
            if (line.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    /** What the game's "AdsManager" object received, as "AdsManager.Method(text)". */
    protected static List<String> unity() {
        return logs("Unity");
    }

    /** A local endpoint: answers GETs with the given status and body, and keeps each POSTed record. */
    protected Endpoint endpoint(int status, String body) throws IOException {
        Endpoint endpoint = new Endpoint(status, body);
        servers.add(endpoint.server);
        return endpoint;
    }

    /** A ThinkingData endpoint that the meta-data points at. */
    protected Endpoint taEndpoint() throws IOException {
        Endpoint endpoint = endpoint(200, "");
        setMeta("TA_SERVER_URL", endpoint.url(""));
        return endpoint;
    }

    protected static class Endpoint {
        final HttpServer server;
        final BlockingQueue<JSONObject> records = new LinkedBlockingQueue<>();
        int requests;

        Endpoint(final int status, String body) throws IOException {
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Port 0 lets the system choose a free loopback port; url reads back the real one.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // An empty body, such as a GET sends, adds no record. A body that is not JSON
                // fails the exchange with an IOException.
                if (!posted.isEmpty()) {
                    try {
                        records.add(new JSONObject(posted));
                    } catch (org.json.JSONException e) {
                        throw new IOException(e);
                    }
                }
                // -1 tells HttpServer there is no response body, which is needed when the given
                // body is empty; otherwise the exact length is sent.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
                // Here this is the Endpoint, the same monitor awaitRequest waits on, so notifyAll
                // wakes it.
                synchronized (this) {
                    requests++;
                    notifyAll();
                }
            });
            server.start();
        }

        public String url(String path) {
            return "http://localhost:" + server.getAddress().getPort() + path;
        }

        /** The next record that is not one of auto-track's ta_app_* events. */
        public JSONObject next() throws Exception {
            // Each poll waits up to 5 seconds and fails the test if nothing arrives. ta_app_
            // records are dropped and the wait starts again.
            while (true) {
                JSONObject record = records.poll(5, TimeUnit.SECONDS);
                assertNotNull("no record reached the endpoint", record);
                if (!record.optString("event_name").startsWith("ta_app_")) {
                    return record;
                }
            }
        }

        /** Waits until the endpoint has answered a request. */
        public synchronized void awaitRequest() throws InterruptedException {
            // Returns after 5 seconds even if no request came, without failing. wait(100) releases
            // the monitor so the handler can count.
            long end = System.currentTimeMillis() + 5000;
            while (requests == 0 && System.currentTimeMillis() < end) {
                wait(100);
            }
        }
    }
}
