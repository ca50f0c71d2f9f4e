/*
 * Checks the bridge's answers about the app and the device against values the Robolectric shadows
 * are set to or report. Network state is set per type through the shadow ConnectivityManager, and
 * each change is delivered by sending the connectivity broadcast from the test. Clipboard,
 * vibration and the keep-screen-on flag are read back after each bridge call.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device facts, network state, clipboard and screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void answersAppAndDeviceFacts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A battery capacity of 73 percent is expected back as level 0.73.
        shadowOf(context.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73);
        Script script = Script.start();
        // Each row is a bridge method and its exact answer. The method name also serves as the
        // callback name, so each answer is looked up by it.
        String[][] calls = {
                {"getVersion", "{\"version\":\"1.0.0\"}"},
                {"getChannelId", "{\"channelId\":1}"},
                {"getImei", "{\"imei\":\"\"}"},
                {"getSystemVersion", "{\"version\":\"" + Build.VERSION.RELEASE + "\"}"},
                {"getSystemModel", "{\"model\":\"" + Build.MODEL + "\"}"},
                {"getDeviceBrand", "{\"brand\":\"" + Build.BRAND + "\"}"},
                {"getMacAddress", "{\"mac\":\"" + context.getSystemService(WifiManager.class).getConnectionInfo().getMacAddress() + "\"}"},
                {"isRoot", "{\"root\":false}"},
                {"getBatteryLevel", "{\"level\":0.73}"},
        };
        for (String[] call : calls) {
            script.call(call[0], call[0]);
            // The method name is the assert message, naming the row that fails.
            assertEquals(call[0], call[1], script.answer(call[0]));
        }
    }

    /**
     * Replaces the shadow's NetworkInfo for one network type with a connected or disconnected one.
     */
    private static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
    }

    @Test
    public void reportsTheNetworkTypeAndItsChanges() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        Script script = Script.start();
        script.call("getNetType", "type");
        // With Wi-Fi and mobile both connected, the answer is t 1.
        assertEquals("{\"t\":1}", script.answer("type"));

        script.call("regNetChange", "net");
        // After regNetChange, each connectivity broadcast is answered to net. Turning Wi-Fi off
        // leaves mobile, giving t 2; turning both off gives t 0, the second answer.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        script.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("{\"t\":2}", script.answer("net"));
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        script.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("{\"t\":0}", script.answer("net", 2));
    }

    @Test
    public void copiesTextVibratesAndKeepsTheScreenOn() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Vibration needs the VIBRATE permission granted.
        shadowOf(context).grantPermissions(Manifest.permission.VIBRATE);
        Script script = Script.start();
        // Quotes and a newline in the text must survive the round trip through the JSON answer.
        script.call("copyStr", "join \"VIP\" table\nroom 8812");
        script.call("getCopyStr", "paste");
        assertEquals("join \"VIP\" table\nroom 8812", new JSONObject(script.answer("paste")).getString("text"));

        // F: seconds, a JSON 0.25 passed on as a Float
        script.call("vibrate", 0.25);
        // 0.25 seconds gives 250 ms.
        assertEquals(250, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        script.call("setKeepScreenOn", true);
        // Only the keep-screen-on bit is compared: it is set after true and cleared after false.
        assertEquals(keepOn, script.app.getWindow().getAttributes().flags & keepOn);
        script.call("setKeepScreenOn", false);
        assertEquals(0, script.app.getWindow().getAttributes().flags & keepOn);
    }
}
