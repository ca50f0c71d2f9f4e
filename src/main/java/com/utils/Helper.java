/*
 * Static bridge between one hosting AppActivity and the rest of the app, including script code
 * reached through a JS bridge. init must run first: it stores the activity and derives from it the
 * package name, asset manager, write directories, vibrator and bridge, then initializes the web
 * view, device and Ali helpers, crash reporting and a fixed permission request. Many UI-facing
 * methods check that the stored activity exists and is not destroyed, then post their work with
 * runOnUiThread so callers on any thread can use them. Results go back to script through callJs,
 * which alert, onNetChange and doCallback use. The other helpers cover file I/O, MD5 hashing,
 * package and version queries, root checks, and share or install intents.
 */
package com.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selrevan.doudizhu.AppActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
    static private String sAssetsPath = "";
    /**
     * Hidden folder under the external storage root, ending in a slash; shareImageFromUrl appends
     * "share.jpg" to it.
     */
    static private String sExternalDir;
    /**
     * Internal files directory with a trailing slash, handed out by getWritablePath so callers can
     * append file names directly.
     */
    static private String sFileDirectory;
    static private AssetManager sAssetManager;
    /**
     * The single activity that every UI, package and permission call goes through. It stays null
     * until init runs, and methods without a null check fail if they are called before then.
     */
    static private AppActivity context;
    static private Vibrator sVibrateService;
    /**
     * Last orientation accepted by setOrientation, read back by curOrientation. setLandScape and
     * setPortrait do not update it.
     */
    static private int orientation;
    static private String TAG = "Helper";
    /**
     * Script function name registered by regNetChange; onNetChange calls it only while it is
     * non-empty.
     */
    static private String sNetCb;
    static private String sPackageName;
    /**
     * Taken from the activity in init; callJs drops every call while it is null.
     */
    static private WebJSBaseInterface jsBridge;

    static public void init(final AppActivity context){
        // Assigned before anything else, because every following line reads from it, and so does
        // the permission request that ends init.
        Helper.context=context;

        sPackageName = Helper.context.getApplicationInfo().packageName;

        sAssetManager = Helper.context.getAssets();

        sExternalDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.tyddz/";
        sFileDirectory = Helper.context.getFilesDir().getAbsolutePath() + "/";

        sVibrateService = (Vibrator) Helper.context.getSystemService(Context.VIBRATOR_SERVICE);

        jsBridge = context.getBridge();

        MEWebViewHelper.init(Helper.context.getRootLayout());
        WebViewUtil.init(context);
        DeviceInfo.init(context);
        AliUtil.init(context);

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        // Permissions are requested last, once the activity and helpers are in place. Below API 23
        // this does nothing.
        initPermission();
    }

    public static String getsPackageName() {
        return sPackageName;
    }

    static public String getExternalDir(){
        return sExternalDir;
    }

    static public String getWritablePath(){
        return sFileDirectory;
    }

    static public AssetManager getAssetM(){
        return sAssetManager;
    }

    /**
     * Returns null instead of throwing when the asset cannot be opened. On success the caller owns
     * the stream and must close it.
     */
    static public InputStream getAssetStream(String assetName){
        InputStream ret = null;
        try {
            ret = Helper.sAssetManager.open(assetName);
        }catch (IOException ioe) {
            ret = null;
        }
        return ret;
    }

    /**
     * Hashes the file in 1024-byte chunks and returns 32 lowercase hex digits. Any failure, such
     * as a missing file, yields an empty string.
     */
    static public String getFileMd5(String filePath){
        String ret = "";

        FileInputStream fis = null;
        try {
            fis=new FileInputStream(filePath);
            MessageDigest md5=MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, length);
            }
            fis.close();

            byte[] md5Bytes  = md5.digest();
            // Signum 1 makes the digest read as a positive number, so no minus sign appears.
            // toString(16) drops leading zeros, which the loop below restores; a digest whose
            // first byte is 0x0a gives 31 digits and gets one "0" prepended.
            BigInteger bigInt = new BigInteger(1, md5Bytes);
            ret = bigInt.toString(16);

            while (ret.length() < 32) {
                ret = "0" + ret;
            }
        } catch(Exception e) {

        }  finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Silently skipped when there is no live activity. The toast is posted to the UI thread, so
     * any thread may call this.
     */
    static public void toast(final String sText)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,sText,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The whole set is requested in one dialog batch with request code 1; no result callback is
     * handled in this class.
     */
    static public void initPermission()
    {
        String permissions[] = {
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.VIBRATE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
        };



        requestPermissions(permissions);
    }


    /**
     * Same as callJs, but it also refuses to call script once the activity is destroyed.
     */
    static public void doCallback(final String strFunc, final String strArg)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }
        callJs(strFunc, strArg);
    }

    static public void setOrientation(final int ori)
    {
        // Only landscape or portrait is accepted. Other values are ignored, and curOrientation keeps
        // the last accepted value, or 0 before any call.
        if (ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientation = ori;
            context.setRequestedOrientation(ori);
        }
    }



    /**
     * Thread-safe entry point: it checks for a live activity and then applies setOrientation on
     * the UI thread.
     */
    static public void setOrientationOnUi(final int ori)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setOrientation(ori);
            }
        });
    }

    static public Activity getActivity()
    {
        return context;
    }

    static public int curOrientation()
    {
        return orientation;
    }

    /**
     * Like the wrappers that follow, this is a no-op without a live activity and otherwise runs
     * the WXUtil call on the UI thread.
     */
    static public void initWechat(final String appid)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.init(appid);
            }
        });

    }

    static public void loginWechat(final String callback)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The second argument is always null from this entry point.
                WXUtil.loginByWechat(callback, null);
            }
        });

    }

    /**
     * Passes the JSON request and the callback name through unchanged; AliUtil decides how the
     * callback is reached.
     */
    static public void loginAli(final String json,final String callback)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AliUtil.loginByAli(json, callback);
            }
        });

    }

    static public void payWechat(final String json,final String callback)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.payByWechat(json, callback);
            }
        });

    }


    /**
     * Uses the stored activity with no null check, so init must have run.
     */
    static public void url(final String url)
    {
        Helper.urla(url,Helper.context);
    }

    /**
     * Opens the URL with ACTION_VIEW as given. Unlike openSchemeInActivity, it does not first
     * check that any app can handle it, so startActivity can throw ActivityNotFoundException.
     */
    static public void urla(final String url,final Activity activity)
    {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //使用browse跳转
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                activity.startActivity(intent);
            }
         });
    }

    /// 判断该串是否有可能是 Scheme 链接
    static public boolean shouldOpenAppByUrl(String url) {
        return url != null && !url.isEmpty()
                && !url.startsWith("http")
                && !url.startsWith("https")
                && !url.startsWith("ftp");
    }

    static public boolean urlIsAppScheme(String url) {
        return Helper.shouldOpenAppByUrl(url) && url.indexOf("://") >= 0;
    }

    /// 判断是否有应用能打开该链接
    static public boolean isSchemeValid(String url) {
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> infos = pm.queryIntentActivities(intent,0);

        return !infos.isEmpty();
    }

    static public void openScheme(final String url) {
        Helper.openSchemeInActivity(url, context);
    }

    /**
     * The format check runs on the calling thread. The package lookup runs on the UI thread right
     * before launch, so a URL no app handles is dropped quietly instead of throwing.
     */
    static public void openSchemeInActivity(final String url,final Activity activity) {
        if (!urlIsAppScheme(url)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSchemeValid(url)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                activity.startActivity(intent);
            }
        });
    }

    static public void payAli(final String json,final String callback)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AliUtil.payByAliApp(json, callback);
            }
        });

    }

    static public void shareToWechat(final String json,final String callback)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.shareByWechat(json, callback);
            }
        });

    }

    /**
     * Behaves the same as shareToWechat: both check for a live activity and post
     * WXUtil.shareByWechat to the UI thread.
     */
    static public void shareToWechatOnUi(final String json,final String callback)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.shareByWechat(json, callback);
            }
        });

    }

    /// 将文件路径转化为 Image Content Uri
    static public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /// 分享图片或文本
    static public void shareContent(final Activity act,final Uri image,
                                    final String shareTit,final String shareContent,final String actTitle) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri iconUri = image;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                String dataType = "";
                if (iconUri == null) {
                    dataType = "text/plain";
                } else {
                    // Takes only the path part of the given URI, so it expects a file URI such as
                    // the one saveBitmapToFile returns, not a content URI.
                    File file = new File(iconUri.getPath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24 a FileProvider URI is required for other apps to read the
                        // file. The authority is the package name plus ".fileprovider" and must
                        // match a provider declared for the app.
                        iconUri = FileProvider.getUriForFile(Helper.context, Helper.context.getPackageName()+".fileprovider", file);
                    } else {
                        iconUri = Uri.fromFile(file);
                    }
                    dataType = "image/*";
                    intent.putExtra(Intent.EXTRA_STREAM, iconUri);
                }

                intent.setAction(Intent.ACTION_SEND);
                // The grant flags let the receiving app open the content URI without holding
                // storage permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(iconUri, dataType);
                intent.putExtra(Intent.EXTRA_SUBJECT,shareTit);
                intent.putExtra(Intent.EXTRA_TEXT,shareContent);
                // The text is sent a second time under the custom key "Kdescription" in addition
                // to EXTRA_TEXT.
                intent.putExtra("Kdescription", shareContent);
                act.startActivity(Intent.createChooser(intent, actTitle));
            }
        });
    }

    /// android root校验
    static public boolean isDeviceRooted() {
        return hasTestKeys() || hasSuBinaryFile() || hasSuCommand();
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Any single listed path existing counts as rooted; the check only tests for existence and
     * never runs the file.
     */
    private static boolean hasSuBinaryFile() {
        String rootBinFiles[] = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su",
        };

        for (String file : rootBinFiles) {
            File su = new File(file);
            if (su.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs "which su". Any line of output means su is on the path. An exception, such as the which
     * binary being absent, counts as not rooted, and the process is destroyed in every case.
     */
    private static boolean hasSuCommand() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(
                    new String[]{"/system/xbin/which", "su"});

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }

        } catch (Throwable t) {
            return false;
        } finally {
            if(process != null){
                process.destroy();
            }
        }
    }

    /**
     * Returns false without a live activity or for an empty name. Otherwise it collects every
     * installed package name and checks for an exact match.
     */
    static public boolean isPackageInstalled(String quickPackage) {
        if (context == null || context.isDestroyed()) {
            return false;
        }

        if (quickPackage.isEmpty()) {
            return false;
        }

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        List<String> installedPackageNames = new ArrayList<String>();
        if(packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                installedPackageNames.add(packages.get(i).packageName);
            }
        }
        return installedPackageNames.contains(quickPackage);
    }

    /**
     * Starts ActUtil in a new task with the URL stored under the extra key "url", posted to the UI
     * thread.
     */
    static public void openWebActivity(final String url)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                Intent intent = new Intent(Helper.context, ActUtil.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                b.putString("url", url);
                intent.putExtras(b);
                Helper.context.startActivity(intent);
            }
        });

    }

    /**
     * Request code 1 is shared with initPermission and checkPermission. Below API 23 permissions
     * are granted at install, so nothing is asked.
     */
    static public void requestPermissions(String[] permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.requestPermissions(permissions, 1);
        }
    }

    /**
     * Returns true when the permission is granted or the API is below 23. Otherwise it starts a
     * request and returns false at once without waiting, so callers such as downImg and vibrate
     * just give up on this attempt.
     */
    static public Boolean checkPermission(String permission)
    {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                String permissions[] = {permission};
                context.requestPermissions(permissions,1);

                ret = false;
            }
        }

        return ret;
    }

    /**
     * Needs write permission first. The image is fetched and decoded off the main thread. On the
     * UI thread it is saved as JPEG when sFilePath is non-empty, and downCb receives the file URI,
     * or null if the path was empty or saving failed. No callback fires when permission is missing
     * or download or decode fails.
     */
    static public void downImg(final String sUrl,final String sFilePath,final IDownCb downCb)
    {
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        new AsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    URL fileUrl = new URL(sUrl);
                    InputStream is = fileUrl.openStream();
                    // decodeStream returns null for data that is not an image, and that ends up on
                    // the same silent path as a network error.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    return bitmap;
                } catch (Exception e){
                    e.printStackTrace();

                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                //此方在UI线程执行，处理与下载文件相关的UI工作

                if (result == null) {
                    return;
                }

                Uri fileUri = null;
                if (sFilePath != null && !sFilePath.isEmpty()) {
                    fileUri=saveBitmapToFile(result,sFilePath);
                }

                downCb.downCb(fileUri);

                // Recycled only after saving and the callback, because compress reads the bitmap's
                // pixels.
                result.recycle();
            }

        }.execute("");
    }

    /// 从网络图片中分享
    static public void shareImageFromUrl(final Activity act,String sImgUrl, final String actTit) {
        downImg(sImgUrl, Helper.sExternalDir+"share.jpg",new IDownCb() {
            @Override
            public void downCb(Uri image) {
                if (image != null) {
                    Helper.shareContent(act, image, actTit, "", actTit);
                }
            }
        });

    }

    /**
     * Returns the File only when the path exists, otherwise null. Several methods here use it as
     * their existence check.
     */
    static public File getFile(String sFilePath)
    {
        File file = new File(sFilePath);
        File ret = null;
        if (file.exists()) {
            ret = file;
        }
        return ret;
    }

    static public Uri saveBitmapToFile(Bitmap bm,String sFilePath)
	{
		Uri ret = null;
		try {
			File file = getFile(sFilePath);
			if (file == null) {
				file = new File(sFilePath);
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            
            out.flush();
            out.close();
            
            ret = Uri.fromFile(file);
		 } catch (FileNotFoundException e) {
			e.printStackTrace();
		 } catch (IOException e) {
	         e.printStackTrace();
		 }
		
		return ret;
	}

	/**
	 * A package without a launch intent is treated as not found and ignored, so nothing happens.
	 * There is no check for a live activity here.
	 */
	static public void openApp(final String sPackageName)
    {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PackageManager packageManager = context.getPackageManager();
                try {

                    Intent intent = packageManager.getLaunchIntentForPackage(sPackageName);
                    if (intent == null) {
                        throw new PackageManager.NameNotFoundException();
                    }
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        });
    }

    /**
     * All five keys are required: one missing key throws, is caught and logged, and nothing is
     * shared. shareType 2 (SHARE.IMAGE) downloads and shares url as an image. Any other value
     * shares title and description as text and ignores url; for example {"shareType":1,...} shares
     * text.
     */
    static public void shareFromJson(String json)
    {
        if (context == null || context.isDestroyed()) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);

            final int shareType = obj.getInt("shareType");
            final String title = obj.getString("title");
            final String description = obj.getString("description");
            final String url = obj.getString("url");
            final String actTitle = obj.getString("actTitle");

            if (shareType == SHARE.IMAGE) {
                shareImageFromUrl(context, url, actTitle);
            } else {
                shareContent(context, null, title, description, actTitle);
            }
        } catch (Throwable e){
            Log.e(TAG,"share=2=>" + e.getMessage());
        }

    }

    /**
     * A missing path counts as success. A plain file is deleted directly and a directory
     * recursively.
     */
    static public boolean deleteFile(String sFilePath)
    {
        File file = Helper.getFile(sFilePath);

        if (file == null) {
            return true;
        }

        boolean ret = true;
        if (file.isFile()) {
            ret=file.delete();
        } else {
            ret = deleteDirWithFile(file);
        }

        return ret;
    }

    //递归删除文件夹下的所有文件
    static public boolean deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }

        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile())
                {
                    file.delete(); // 删除所有文件
                }
                else if (file.isDirectory())
                {
                    deleteDirWithFile(file); // 递规的方式删除文件夹
                }
            }

            return dir.delete();// 删除目录本身
        } else {
            return dir.delete();
        }
    }

    /**
     * Compares against the class name of the top activity in the most recent task, so className
     * must be fully qualified.
     */
    static public boolean isForeground(String className) {
        if (context == null || className == null || className.isEmpty()) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        return taskInfo != null && taskInfo.size() > 0
                && className.equals(taskInfo.get(0).topActivity.getClassName());
    }

    /**
     * Lines are joined with no separator, so "a\nb" comes back as "ab". This is harmless for JSON
     * but changes multi-line text. A read error returns whatever was read so far, usually "".
     */
    static public String getAssetFile(String fileName)
    {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Same line joining as getAssetFile, but it reads a path on disk and returns "" when the file
     * is missing or reading fails.
     */
    static public String getWriteFile(String fileName)
    {
        StringBuilder builder = new StringBuilder();
        try {

            File file = getFile(fileName);
            if (file == null) {
                return "";
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return builder.toString();
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. It returns null when the file is
     * missing or a read fails.
     */
    static public byte[] getWriteFileByte(String fileName)
    {
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            bos.close();
            fis.close();
            buffer = bos.toByteArray();
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    static public void logD(String tag,String message) {
        Log.d(tag, message);
    }

    static public void logE(String tag, String error) {
        Log.e(tag, error);
    }

    /**
     * Reads the asset "platform" as JSON and returns its "channelId". It returns null when the
     * asset is missing (the "" read cannot be parsed), the JSON is invalid, or the key is absent.
     */
    static public String getChannelId() {
        String ret = null;
        try {
            String platform = Helper.getAssetFile("platform");
            JSONObject platObj = new JSONObject(platform);
            ret = platObj.getString("channelId");
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Falls back to "1.0.0" if the package info cannot be read.
     */
    static public String getAppVersionName() {
        String ret = "1.0.0";
        // 获取packagemanager的实例
        PackageManager packageManager =  context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ret = packInfo.versionName;
        } catch (Exception e) {
            ret = "1.0.0";
        }

        return ret;
    }

    /**
     * Falls back to 1 if the package info cannot be read.
     */
    static public int getAppVersionCode() {
        int ret = 1;

        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ret = packInfo.versionCode;
        } catch (Exception e) {
            ret = 1;
        }

        return ret;
    }

    /**
     * duration is in seconds and becomes milliseconds by truncation: 0.25 gives 250 ms and 0.0015
     * gives 1 ms. From API 23, a missing permission triggers a request and skips this vibration.
     */
    static public void vibrate(float duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(Manifest.permission.VIBRATE)) {
                return;
            }
        }

        sVibrateService.vibrate((long) (duration * 1000));
    }

    /**
     * Returns true when the path already exists, whatever kind of entry it is, or when mkdirs
     * creates it with all parents.
     */
    static public Boolean mkDir(String strPath) {
        File dir = new File(strPath);
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Does nothing if the file is missing. It opens the package installer with a FileProvider URI
     * and read grant on API 24 and up, or a file URI below. With closeSelf the process is killed
     * right after startActivity returns.
     */
    static public void installApk(final String sPath,final boolean closeSelf) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File file = getFile(sPath);
                if (file == null) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fileUri = FileProvider.getUriForFile(
                            context, context.getPackageName()+".fileprovider", file);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                context.startActivity(intent);

                if (closeSelf) {
                    terminateProcess();
                }
            }
        });
    }

    /**
     * 复制整个文件夹内容
     * @param srcPath String 原文件路径 如：c:/fqf
     * @param destPath String 复制后路径 如：f:/fqf/ff
     * @return boolean
     */
    static public boolean copyDir(String srcPath, String destPath) {

        try {
            //获取源文件夹当前下的文件或目录
            File srcFile = new File(srcPath);
            File dstFile = new File(destPath);
            if (!srcFile.exists()) {
                return true;
            }

            if (srcFile.isDirectory()) {
                if (!dstFile.exists()) {
                    dstFile.mkdirs();
                }

                File[] file = srcFile.listFiles();
                for (File aFile : file) {
                    // 子项复制失败时不中断
                    String srcSubPath = aFile.getName();
                    File f = new File(srcFile, srcSubPath);
                    File d = new File(dstFile, srcSubPath);
                    copyDir(f.getCanonicalPath(), d.getCanonicalPath());
                }
            } else {
                return copyFile(srcPath, destPath);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * 复制单个文件
     * @param oldPath
     * @param newPath
     */
    static public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);

            if (oldFile.isDirectory() || !oldFile.exists()) {
                return false;
            }

            File newFile = new File(newPath);
            InputStream inStream = new FileInputStream(oldFile); //读入原文件
            FileOutputStream fs = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
            fs.close();
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace(); return false;
        }
        return true;
    }

    /**
     * An existing file is deleted and recreated. Parent folders are created only when the file did
     * not exist. The text is written in the platform default charset.
     */
    static public boolean saveFile(String filePath, String data)
    {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.close();

            return true;

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Values compared with shareType in shareFromJson.
     */
    public class SHARE
    {
        static public final int LINK = 1;
        static public final int IMAGE = 2;
    }

    /**
     * Sends {"t":netFlag} to the registered function; netFlag 1 produces {"t":1}. Nothing is sent
     * until a function has been registered.
     */
    static public void onNetChange(int netFlag)
    {
        if (sNetCb != null && !sNetCb.isEmpty()) {
            String argument = "{\"t\":"+netFlag+"}";
            callJs(sNetCb,argument);
        }
    }

    /**
     * A null or empty name is ignored and the previous registration is kept; only one function can
     * be registered at a time.
     */
    static public void regNetChange(String funcName) {
        if (funcName != null && !funcName.isEmpty()) {
            sNetCb = funcName;
        }
    }

    static public boolean fileExist(String filePath)
    {
        File file = new File(filePath);
        boolean ret = false;
        if (file.exists()) {
            ret = true;
        }

        return ret;
    }

    static public void terminateProcess()
    {
        // Kills the current process immediately; no lifecycle callbacks or pending writes get a
        // chance to run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Requests landscape only when the current configuration is portrait, and leaves the requested
     * orientation alone otherwise.
     */
    static public void setLandScape() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向
                if (ori == Configuration.ORIENTATION_PORTRAIT){
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    /**
     * Mirror of setLandScape: it requests portrait only while the configuration is landscape.
     */
    static public void setPortrait() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向

                if (ori == Configuration.ORIENTATION_LANDSCAPE){
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    static public void restartApp()
    {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The alarm fires 100 ms from now and relaunches AppActivity through the
                // PendingIntent. The process is killed right after scheduling, so the alarm, not
                // this process, starts the new instance.
                Intent intent = new Intent(context, AppActivity.class);
                PendingIntent restartIntent = PendingIntent.getActivity(context, 111111, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, restartIntent); // 重启应用
                terminateProcess();
            }
        });
    }

    /**
     * Fields are read in order, so one failure leaves that field and all later ones null; a
     * missing "message" also leaves both button labels null. Unlike the wrappers above, it builds
     * and shows the dialog on the calling thread.
     */
    static public void alert(JSONObject jsonObject, final String callFunc)
    {
        String title = null;
        String message = null;
        String strYes = null;
        String strNo = null;
        try {
            title = jsonObject.getString("title");
            message = jsonObject.getString("message");
            JSONArray btnArr = jsonObject.getJSONArray("buttons");
            strYes = btnArr.getString(0);
            strNo = btnArr.getString(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shared by both listeners. Each click overwrites "index", so the positive button reports
        // {"index":0} and the negative {"index":1} to callFunc.
        final JSONObject retArgs = new JSONObject();
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(strYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            retArgs.put("index", 0);
                            Helper.callJs(callFunc, retArgs.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(strNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    retArgs.put("index", 1);
                    Helper.callJs(callFunc, retArgs.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).create().show();
    }

    /**
     * Hides the web view with id 0, then creates a new one, shows it, and places it at the given
     * rectangle before loading the URL.
     */
    static public void openUrlByWebView(String sUrl, int x, int y, int width,int height)
    {
        MEWebViewHelper.setVisible(0,false);

        int webViewId = MEWebViewHelper.createWebView();
        MEWebViewHelper.setVisible(webViewId,true);

        MEWebViewHelper.setWebViewRect(webViewId, x, y , width, height);
        MEWebViewHelper.loadUrl(webViewId,sUrl,true);
    }

    static public void setKeepScreenOn(final boolean value)
    {
        // Uses the stored activity without a null check, so init must have run.
        final Activity act = Helper.getActivity();

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value) {
                    act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Returns the charge as a fraction. From API 21 the capacity percentage is divided by 100, so
     * 57 gives 0.57. Older versions read the sticky battery broadcast, which registerReceiver with
     * a null receiver returns without registering, and compute level over scale, so 45 over 100
     * gives 0.45.
     */
    static public double getBatteryLevel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) / 100.0;
        } else {
            int level = -1;
            int scale = -1;
            double ret = 0;

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }

            if (batteryStatus != null) {
                scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            }

            ret = level / (double) scale;
            return ret;
        }
    }

    /**
     * Drops the call silently before init or while the bridge is null. Unlike doCallback, it does
     * not check whether the activity is destroyed.
     */
    static public void callJs(final String funcName, final String arg) {
        if (context == null || jsBridge == null) {
            return;
        }

        jsBridge.callJs(funcName,arg);
    }
}
