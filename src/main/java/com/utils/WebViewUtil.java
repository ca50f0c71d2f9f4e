/*
 * Lets a game's script layer open, drive and close several web view windows, each kept in
 * WebViewActivity.webActs under an integer idx. Calls from the script side arrive by idx. Most
 * work is posted to the UI thread through the activity stored by init, and the boolean queries
 * block on callInMainThread. Window lifecycle changes go back to the script as "name|{fields}"
 * strings through the bridge callback set by b. init must run before any other method, because
 * activity and sHandler stay null until then.
 */
package com.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selrevan.doudizhu.AppActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class WebViewUtil {
    private  static  String TAG="WebViewUtil";
    /**
     * Stored by init and never replaced by this class; it is the target of every runOnUiThread
     * call and the owner of the script bridge.
     */
    private static WebViewBaseActivity activity=null;
    /**
     * Bound to the looper of the thread that called init; callInMainThread compares against this
     * looper and posts to it.
     */
    private static Handler sHandler;
    /**
     * Passed to callJs for every event; it stays empty until b is called.
     */
    private static String jsCallback="";
    public static void init(WebViewBaseActivity context){
        activity=context;
        sHandler=new Handler(Looper.myLooper());
    }

    public static void b(String callback){
        jsCallback=callback;
    }

    // Builds the JSON fields (without braces) describing a web view activity, or null if none.
    private static String describeActivity(WebViewActivity act,int idx1){
        WebViewActivity activity=null;
        int idx = 0;
        if(act!=null){
            idx=act.getIdx();
            activity=act;
        }else{
            // A negative idx1 with a null act leaves activity null, so the method returns null.
            if(idx1>=0){
                idx=idx1;
                activity=gi(idx);
            }
        }

        if(activity!=null){
            String name=activity.getName();
            String idxStr=idx+"";
            String url=activity.getUrl();
            String oriStr=activity.getOri()+"";
            // For name "a", idx 3, url "u" and ori 1 this gives
            // "name":"a","idx":3,"url":"u","ori":1, with the string values inside quotes and the
            // numbers bare.
            return "\"name\":\""+name+"\",\"idx\":"+idxStr+",\"url\":\""+url+"\",\"ori\":"+oriStr;
        }
        return  null;
    }

    /**
     * An empty name sends nothing. A null or empty args is passed through without braces, so null
     * args sends "name|null". The event goes to the script as one JSON string value.
     */
    private static void sendEvent(String name,String args){
        if(name.isEmpty()){
            return;
        }
        String argStr=args;
        if(args!=null&&!args.isEmpty()){
            argStr="{"+args+"}";
        }
        // Quoting makes the whole "name|{...}" text a single JSON string literal, so the script
        // receives the event as one string argument.
        activity._bridge.callJs(WebViewUtil.jsCallback,JSONObject.quote(name+"|"+argStr));
    }

    /**
     * Registers the window under its own idx; a later put with the same idx replaces the earlier
     * entry.
     */
    public static void ai(WebViewActivity act){
        WebViewActivity.webActs.put(act.getIdx(), act);
    }

    /**
     * Returns true when Helper does not report AppActivity as the foreground activity; events
     * carry this as "hv":1.
     */
    public static boolean hv(){
        return !Helper.isForeground(AppActivity.class.getName());
    }

    /**
     * Appends the hv and exit flags to the window fields. For the window above, with the app in
     * the foreground and exit true, this gives ..."ori":1,"hv":0,"exit":1.
     */
    private static String buildStateJson(WebViewActivity act,boolean exit){
       String basicStr= describeActivity(act,-1);
       boolean isBack=hv();
       return basicStr+",\"hv\":"+(isBack?"1":"0")+",\"exit\":"+(exit?"1":"0");
    }
    /**
     * The process ends only when no base activity is alive and the registry is empty.
     * finishAffinity runs first so this task's activities are finished before System.exit stops
     * the process.
     */
    private static void exitIfNoActivities(WebViewBaseActivity act){
        if((activity==null||activity.isDestroyed())&&WebViewActivity.webActs.size()<=0){
            act.finishAffinity();
            System.exit(0);
        }
    }

    /**
     * The "rai" event is built before removal, because describeActivity needs the window to build
     * its fields.
     */
    public static void rai(int idx){
        WebViewActivity act=gi(idx);
        if(act!=null){
            String argStr=buildStateJson(act,false);
            sendEvent("rai",argStr);
            WebViewActivity.webActs.remove(act.getIdx());
            exitIfNoActivities(act);
        }
    }

    /**
     * Sends the same "rai" event name as rai, but with exit set to 1. The window is removed by its
     * own idx.
     */
    public static void raa(WebViewActivity act){
        if(act==null){
            return;
        }
        String argStr=buildStateJson(act,true);
        sendEvent("rai",argStr);
        WebViewActivity.webActs.remove(act.getIdx());
        exitIfNoActivities(act);
    }

    /**
     * Without force, posts a finish for each registered window and then sends "ral" with null
     * args, which reaches the script as "ral|null". With force, the process is killed and no event
     * is sent.
     */
    public static void ral(boolean force){
        if(!force){
            int max=WebViewActivity.webActs.size();
            // max is read once before the loop, and r only posts work, so the keys are read by
            // position from the registry as it stood on entry.
            for(int i=0;i<max;i++) {
                r(WebViewActivity.webActs.keyAt(i));
            }
            sendEvent("ral",null);
        }else{
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static  WebViewActivity gi(int idx){
        return WebViewActivity.webActs.get(idx);
    }

    /**
     * Linear scan that returns the idx of the first window in registry order whose name equals the
     * argument, or -1 if none does. name must not be null, since equals is called on it.
     */
    public static int in(String name){
        int max=WebViewActivity.webActs.size();
        for(int i=0;i<max;i++){
            int idx=WebViewActivity.webActs.keyAt(i);
            WebViewActivity wa=gi(idx);
            if(wa!=null){
                String mes=wa.getName();
                if(name.equals(mes)){
                    return  idx;
                }
            }
        }
        return -1;
    }

    /**
     * The lookup happens inside the posted task, so a window removed before the task runs is
     * skipped.
     */
    public static void ij(final int idx,final String script){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.eJs(script);
                }
            }
        });
    }


    /**
     * Parses the settings JSON and either reuses the registered window with the same name or
     * launches a new WebViewActivity. A missing name, icon, url or orientation throws, and the
     * method then logs the error and returns -1.
     */
    public static  int runByAct(String settingStr, Activity act){
        // A new window takes the current viewTag as its idx.
        int idx=WebViewActivity.viewTag;
        Bundle bundle;
        try {
            JSONObject data = new JSONObject(settingStr);
            String name=data.getString("name");
            String icon=data.getString("icon");
            String url=data.getString("url");
            int ori=data.getInt("orientation");
            // Each optional key falls back to false, or "" for closeCb, when it is absent or has
            // the wrong type.
            boolean vconsole;
            try {
                vconsole=data.getBoolean("vconsole");
            }catch (Throwable e){
                vconsole=false;
            }

            boolean noDyJs;
            try {
                noDyJs=data.getBoolean("noDyJs");
            }catch (Throwable e){
                noDyJs=false;
            }


            boolean openApp;
            try {
                openApp=data.getBoolean("openApp");
            }catch (Throwable e){
                openApp=false;
            }

            boolean debug;
            try {
                debug=data.getBoolean("debug");
            }catch (Throwable e){
                debug=false;
            }

            String closeCb;
            try {
                closeCb=data.getString("closeCb");
            }catch (Throwable e){
                closeCb="";
            }

            bundle=new Bundle();
            bundle.putBoolean("debug",debug);
            bundle.putString("name",name);
            bundle.putString("icon",icon);
            bundle.putString("url",url);
            bundle.putBoolean("noDyJs",noDyJs);
            bundle.putInt("orientation",ori);
            bundle.putString("closeCb",closeCb);
            bundle.putBoolean("openApp",openApp);
            bundle.putBoolean("vconsole",vconsole);
            // A match by name replaces idx, so the bundle carries the existing window's idx, and
            // that window is reinitialised in place.
            int actIdx=in(name);
            WebViewActivity findAct=null;
            if(actIdx!=-1){
                idx=actIdx;
                findAct=gi(idx);
            }
            bundle.putInt("idx",idx);
            if(findAct!=null){
                final WebViewActivity webAct=findAct;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webAct.initByBundle(bundle);
                        webAct.loadUrl(url);
                        bringToFront(webAct);
                    }
                });
                // The reuse path answers the reused window's idx and leaves viewTag unchanged; only a
                // new launch advances it.
                return idx;
            }
        }catch (Throwable e){
            Log.e(TAG,"4=>"+e.toString());
            return -1;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent in =new Intent(act, WebViewActivity.class);
                // MULTIPLE_TASK together with NEW_TASK starts each window in its own task.
                // bringToFront and moveToBack depend on this, because they act on whole tasks.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                in.putExtra("bundle",bundle);
                act.startActivity(in);
            }
        });
        // Post-increment returns the idx that was put in the bundle. With viewTag 5, the new
        // window gets idx 5, the method returns 5, and viewTag becomes 6.
        return WebViewActivity.viewTag++;
    }

    /**
     * Same as runByAct, using the activity from init as the launcher.
     */
    public static  int l(String settingStr){
        return runByAct(settingStr,activity);
    }


    public static boolean e(int index){
        return gi(index)!=null;
    }

    /**
     * Only posts the finish; this method does not remove the registry entry.
     */
    public static void r(final int idx){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null&&!act.isFinishing()){
                    act.finish();
                }
            }
        });
    }

    /**
     * Blocks the caller until the check has run on the init looper. A missing window, a failure or
     * an interruption all give false.
     */
    public static boolean iv(final int idx){
        Callable<Boolean> callable= new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                WebViewActivity act=gi(idx);
                return act!=null&&act.isFront();
            }
        };

        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
            return false;
        } catch (InterruptedException e) {
            return false;
        }
    }


    /**
     * data is loaded with the given MIME type and encoding against baseURL; no history URL is
     * passed.
     */
    public static void ld(final int idx,final String data,final String mimeType,final String code,final String baseURL){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.loadDataWithBaseURL(baseURL,data, mimeType, code, null);
                }
            }
        });
    }


    /**
     * Like ld, but passes null for the MIME type and encoding.
     */
    public static void ls(final int idx,final String html,final String baseUrl){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.loadDataWithBaseURL(baseUrl,html, null, null, null);
                }
            }
        });
    }

    /**
     * Only tasks returned by getRunningTasks are searched; if none has the window's task id,
     * nothing moves.
     */
    private static void bringToFront(WebViewActivity act){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ActivityManager am = (ActivityManager) WebViewUtil.activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
            for(int i = 0; i < taskList.size(); i++) {
                ActivityManager.RunningTaskInfo info = taskList.get(i);
                int taskId=info.id;
                if (taskId == act.getTaskId()) {
                    am.moveTaskToFront(taskId, 0);
                    break;
                }
            }
        }
    }

    /**
     * Passing isTaskRoot as nonRoot means that only a window at the root of its task moves its
     * task back; any other window leaves its task in place.
     */
    private static void moveToBack(WebViewBaseActivity act) {
        act.moveTaskToBack(act.isTaskRoot());
    }

    /**
     * Moves the window back first and then sends "c" with exit 0, so the hv flag in the event is
     * read after the move.
     */
    public static void c(WebViewActivity act){
        moveToBack(act);
        String argStr=buildStateJson(act,false);
        sendEvent("c",argStr);
    }

    /**
     * Picks bringToFront or moveToBack on the UI thread; an unknown idx does nothing.
     */
    public static void v(final int idx,final boolean front){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    if(front){
                        bringToFront(act);
                    }else{
                        moveToBack(act);
                    }
                }
            }
        });
    }

    /**
     * Brings the window's task forward before loading, unlike lf, which loads without moving the
     * task.
     */
    public static void lu(final int idx,final String url){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    bringToFront(act);
                    act.loadUrl(url);
                }
            }
        });
    }

    public static void lf(final int idx,final String url){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.loadUrl(url);
                }
            }
        });
    }
    public static void sl(final int idx){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.stopLoading();
                }
            }
        });
    }

    public static void rl(final int idx){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.reload();
                }
            }
        });
    }


    /**
     * Runs the callable on the looper captured in init and blocks until it finishes. Called from
     * that same looper thread (the game's bridge calls), it runs at once, since a posted task could
     * only run after the caller unblocks. Failures from the callable come back as
     * ExecutionException.
     */
    public static <T> T callInMainThread(Callable<T> callable) throws ExecutionException, InterruptedException {
        FutureTask<T> task = new FutureTask<T>(callable);
        if (sHandler.getLooper() == Looper.myLooper()) {
            task.run();
        } else {
            sHandler.post(task);
        }
        // get rethrows anything the callable threw, wrapped in ExecutionException. When the task
        // was posted, the call blocks until the looper runs it.
        return task.get();
    }

    /**
     * Uses the same blocking pattern as iv; false also covers an unknown idx.
     */
    public static boolean cb(final int idx){
        Callable<Boolean> callable= new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                WebViewActivity act=gi(idx);
                return act!=null&&act.canGoBack();
            }
        };

        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
            return false;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Uses the same blocking pattern as cb, but asks about forward history.
     */
    public static boolean cf(final int idx){
        Callable<Boolean> callable= new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                WebViewActivity act=gi(idx);
                return act!=null&&act.canGoForward();
            }
        };

        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
            return false;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Posted to the UI thread, so the call returns before the navigation happens.
     */
    public static void gb(final int idx){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.goBack();
                }
            }
        });
    }

    public static void gf(final int idx){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.goForward();
                }
            }
        });
    }

    /**
     * Runs the script by loading it as a javascript: URL in the window, unlike ij, which hands the
     * script to eJs.
     */
    public static void e(final int idx,final String js){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewActivity act=gi(idx);
                if(act!=null){
                    act.loadUrl("javascript:"+js);
                }
            }
        });
    }

}
