/*
 * Hosts an Egret native game player and bridges messages between its JavaScript and a Java object.
 * onCreate sets up helpers and storage paths, configures the player, registers the jsMeCall
 * interface and loads the game page, then lays a splash image over it. Messages from JS arrive as
 * a JSON array, are moved to the UI thread, and are dispatched by callNative, which finds a public
 * method of _bridge by name and argument type codes and invokes it by reflection. Java calls into
 * JS through callJs, and lifecycle events are passed on to the player, the image picker and the
 * web view helpers.
 */
package com.selrevan.doudizhu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.utils.DeviceInfo;
import com.utils.Helper;
import com.utils.ImagePicker;
import com.utils.MEWebViewHelper;
import com.utils.WebJSBaseInterface;
import com.utils.WebViewBaseActivity;
import com.utils.WebViewUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;

public class AppActivity extends WebViewBaseActivity {
    private final String TAG = "AppActivity";


    private EgretNativeAndroid nativeAndroid;
    /**
     * Maps the one-letter type codes sent from JS to parameter classes. These are boxed classes,
     * so bridge methods must declare Integer, Boolean and Float parameters, not primitives, for
     * getMethod to match them.
     */
    private HashMap<String, Class> typeByCode = null;
    /**
     * Reused across messages: only the first len - 2 slots count for the current call. Five slots
     * match the seven-element limit in callNative.
     */
    private Class[] argTypes = null;
    private String gamePath = null;

    @Override
    protected void initUI() {

    }

    @Override
    public void reload() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        argTypes = new Class[5];
        typeByCode = new HashMap<>();
        typeByCode.put("S", String.class);
        typeByCode.put("I", Integer.class);
        typeByCode.put("B", Boolean.class);
        typeByCode.put("F", Float.class);

        _bridge = new WebJSBaseInterface(this);
        Helper.init(this);
        // The game files live under the writable path plus the inherited preloadPath, and their
        // http/game/ folder is created up front.
        gamePath = Helper.getWritablePath() + preloadPath;
        preloadFullPath = gamePath + "http/game/";
        Helper.mkDir(preloadFullPath);
        ImagePicker.getInstance().init(this);

        nativeAndroid = new EgretNativeAndroid(this);
        // If OpenGL ES 2.0 is missing or initialize fails, onCreate returns without setting a
        // content view.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30000;
        nativeAndroid.config.enableGLBatch = true;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = true;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.preloadPath = gamePath;
        setExternalInterfaces();
        if (!nativeAndroid.initialize("http://game/index.html?MENative=1")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The splash goes into the player's root frame, so it is added after initialize. As that
        // FrameLayout's last child it is drawn over the game until showSplash hides it.
        initSplashImg();
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    /**
     * The player is paused and resumed together with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of pickers started through ImagePicker go back to it; it was given this activity
        // in onCreate.
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // JS is told of the back press, and the event still reaches the superclass, so the
            // default back handling is not suppressed.
            Helper.callJs("back", "{}");
        }
        return super.onKeyDown(keyCode, event);
    }

    private ImageView _splashImg = null;

    protected void initSplashImg() {
        ImageView imgView = new ImageView(this);
        imgView.setBackgroundResource(R.drawable.main_bg);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        nativeAndroid.getRootFrameLayout().addView(imgView, layoutParams);
        _splashImg = imgView;
    }

    @Override
    public void callJs(String jsFuncName, String func, String param) {
        // A null or empty param becomes false so that args is still valid JSON. Otherwise param
        // goes in as raw JSON and func as given. For example, callJs("x", "login", "{\"a\":1}")
        // sends {"funcName":"login","args":{"a":1}} to the JS function x.
        if (param == null || param.isEmpty()) {
            param = "false";
        }
        nativeAndroid.callExternalInterface(jsFuncName, "{\"funcName\":\"" + func + "\",\"args\":" + param + "}");
    }

    // show or hide SplashView
    @Override
    protected void showSplash(int visibility) {
        // Null until initSplashImg has run, which happens only after the player has initialised.
        if (_splashImg == null) return;
        _splashImg.setVisibility(visibility);
    }

    private Object castV(Class cls, Object value) {
        try {
            if (cls == Integer.class) {
                if (value.getClass() != Integer.class) {
                    Method intValue = value.getClass().getMethod("intValue");
                    value = intValue.invoke(value);
                }
            } else if (cls == Float.class) {
                if (value.getClass() != Float.class) {
                    Method floatValue = value.getClass().getMethod("floatValue");
                    value = floatValue.invoke(value);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;

    }

    /**
     * getMethod matches public methods, inherited ones included, with exactly these parameter
     * classes. A match declared by Object, such as hashCode or notify, is rejected so that a
     * message can't reach it.
     */
    private Method bridgeMethod(String name, Class... types) throws NoSuchMethodException {
        Method method = _bridge.getClass().getMethod(name, types);
        if (method.getDeclaringClass() == Object.class) {
            throw new NoSuchMethodException(name);
        }
        return method;
    }

    /**
     * A message is [funcName, arg1 … argN, types], where types holds one code letter per argument,
     * so N = len - 2. For example, ["share", "hi", 3, "SI"] has len 4 and calls share(String,
     * Integer) with "hi" and 3.
     */
    private void callNative(String jsonArr) {
        String _fname = "";
        // Each failure, from bad JSON to an exception thrown inside the bridge method, is logged
        // with the function name and a code from 0 to 5, then swallowed.
        try {
            JSONArray arr = new JSONArray(jsonArr);
            int len = arr.length();
            if (len < 1) {
                return;
            }
            String funcName = arr.getString(0);
            _fname = funcName;
            if (funcName == null || funcName.isEmpty()) {
                Helper.logE(TAG, "funcName-error-->");
                return;
            }
            if (len >= 3 && len <= 7) {
                // last element holds one type code per argument
                String types = arr.getString(len - 1);
                for (int i = 0; i < len - 2; i++) {
                    // A types string shorter than the argument count yields an empty code. It has
                    // no mapping, so the message is logged and dropped.
                    String c = i < types.length() ? types.substring(i, i + 1) : "";
                    Class cls = typeByCode.get(c);
                    if (cls == null) {
                        Helper.logE(TAG, "not fund func" + arr.toString());
                        return;
                    }
                    argTypes[i] = cls;
                }
                if (len >= 4) {
                    arr.getString(len - 2);
                }
            }
            Helper.logD(TAG, "native--->" + funcName);

            // A one- or two-element array calls the method with no arguments; a second element is
            // never read.
            if (len <= 2) {
                Method method = bridgeMethod(funcName);
                method.invoke(_bridge);
            } else if (len == 3) {
                Method method = bridgeMethod(funcName, argTypes[0]);
                method.invoke(_bridge, castV(argTypes[0], arr.get(1)));
            } else if (len == 4) {
                Method method = bridgeMethod(funcName, argTypes[0], argTypes[1]);
                method.invoke(_bridge, castV(argTypes[0], arr.get(1)), castV(argTypes[1], arr.get(2)));
            } else if (len == 5) {
                Method method = bridgeMethod(funcName, argTypes[0], argTypes[1], argTypes[2]);
                method.invoke(_bridge, castV(argTypes[0], arr.get(1)), castV(argTypes[1], arr.get(2)), castV(argTypes[2], arr.get(3)));
            } else if (len == 6) {
                Method method = bridgeMethod(funcName, argTypes[0], argTypes[1], argTypes[2], argTypes[3]);
                method.invoke(_bridge, castV(argTypes[0], arr.get(1)), castV(argTypes[1], arr.get(2)), castV(argTypes[2], arr.get(3)), castV(argTypes[3], arr.get(4)));
            } else if (len == 7) {
                Method method = bridgeMethod(funcName, argTypes[0], argTypes[1], argTypes[2], argTypes[3], argTypes[4]);
                method.invoke(_bridge, castV(argTypes[0], arr.get(1)), castV(argTypes[1], arr.get(2)), castV(argTypes[2], arr.get(3)), castV(argTypes[3], arr.get(4)), castV(argTypes[4], arr.get(5)));
            } else {
                // Arrays longer than seven never filled argTypes above, so they are only logged.
                Helper.logE(TAG, "params max length 7 " + arr.toString());
            }
        } catch (ClassCastException e) {
            Helper.logE(TAG, _fname + "|=0=>");
            e.printStackTrace();
        } catch (JSONException e) {
            Helper.logE(TAG, _fname + "|=1=>");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Helper.logE(TAG, _fname + "|=2=>");
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            Helper.logE(TAG, _fname + "|=3=>");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Helper.logE(TAG, _fname + "|=4=>");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Helper.logE(TAG, _fname + "|=5=>");
            e.printStackTrace();
        }
    }

    /**
     * The player delivers jsMeCall messages through this callback. Each is posted with
     * runOnUiThread, so callNative and every bridge method run on the UI thread, which also keeps
     * use of the shared argTypes array to one thread.
     */
    private void setExternalInterfaces() {
        final AppActivity activity = this;
        nativeAndroid.setExternalInterface("jsMeCall", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.callNative(message);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Helper cleanup runs before the superclass teardown.
        WebViewUtil.ral(true);
        MEWebViewHelper.removeAllWebView();
        DeviceInfo.unRegNetBroadcast();
        super.onDestroy();
    }
}
