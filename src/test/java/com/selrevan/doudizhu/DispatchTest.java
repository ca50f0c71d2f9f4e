package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The script's jsMeCall messages reach bridge methods with typed arguments. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            if (item.type == Log.ERROR && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void passesTypedArguments() throws Exception {
        Script script = Script.start();
        // I: a JSON 7.0 arrives as a Double and is passed on as an Integer
        script.send("[\"isExist\",7.0,\"cb\",\"IS\"]");
        assertEquals("{\"exist\":false}", script.answer("cb"));
    }

    @Test
    public void refusesBadTypeCodesUnknownMethodsAndObjectsMethods() throws Exception {
        Script script = Script.start();
        script.send("[\"isExist\",1,\"cb\",\"XS\"]");
        assertTrue(logged("not fund func"));
        // fewer type codes than arguments
        script.send("[\"isExist\",1,\"cb\",\"I\"]");
        assertTrue(logged("not fund func[\"isExist\",1,\"cb\",\"I\"]"));
        script.call("noSuchMethod", "cb");
        assertTrue(logged("noSuchMethod|=2=>"));
        // notify would throw if invoked (IllegalMonitorStateException, logged as =5=>)
        script.call("notify");
        assertTrue(logged("notify|=2=>"));
        assertEquals(0, script.answers("cb").size());
    }
}
