/*
 * Runs the game's start under Robolectric with a local server on port 8765 and the network country
 * "us", then launches ZalnoRixActivity. It then drives the main looper and real time together
 * until both the config flag and the AppLovin geography are set, or ten seconds pass. The server
 * is stopped at the end in every case.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Does the host's part of a start: the game's server stand-in on the manifest's port 8765, a
 * network country for the device, then the launch of ZalnoRixActivity. Every log line is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer server = GameServer.start(8765);
        try {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");

            Robolectric.buildActivity(ZalnoRixActivity.class).setup();

            // Each round moves the looper 100 ms and also sleeps 100 ms of real time, because
            // looper time alone does not advance work on other threads, such as the server's
            // handler.
            long end = System.currentTimeMillis() + 10000;
            while ((!DeviceUtil.isConfigInit || AdsManager.cfug == null) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // Lets the ThinkingData records reach the server.
            Thread.sleep(1000);
        } finally {
            // A delay of 0 closes the port at once, also when the launch throws.
            server.stop(0);
        }
    }
}
