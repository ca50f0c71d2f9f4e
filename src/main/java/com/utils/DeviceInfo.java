/*
 * Static helpers that report device and network state through a context stored by init. init also
 * caches the ConnectivityManager and registers a NetworkChange receiver for connectivity
 * broadcasts, and onNetChange reports getInternetConnectionStatus to Helper. Other methods read
 * identifiers, build fields, clipboard text, asset listings and signal strength, and those that
 * use the context or ConnectivityManager need init first. The clipboard methods cast the context
 * to Activity to reach the UI thread, so for them init must receive an Activity.
 */
package com.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class DeviceInfo {
    static Context mContext;
    static ConnectivityManager mConnManager;
    /**
     * Written by getCopyStr's UI-thread runnable and read by its caller. It keeps the previous
     * value when the clipboard has no text.
     */
    protected static String copyText = "";
    /**
     * The registered receiver; unRegNetBroadcast unregisters this same object.
     */
    static NetworkChange netChange;

    public static void init(Context context){
        // Every helper that uses mContext or mConnManager depends on this assignment.
        mContext = context;
        mConnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        regNetBroadcast();
    }

    public static void regNetBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netChange = new NetworkChange();
        mContext.registerReceiver(netChange, intentFilter);
    }

    public static void unRegNetBroadcast(){
        if (mContext != null)
            mContext.unregisterReceiver(netChange);
    }

    public static String getMacAddress (){
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Returns "" rather than null when the service or the address is missing.
        if (wifiMgr == null)
            return "";
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String address = wifiInfo.getMacAddress();
        if (address == null)
            return "";
        return address;
    }

    public static String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            return "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // From Android M on, READ_PHONE_STATE is checked at run time, and "" is returned
            // without it.
            if (!Helper.checkPermission(Manifest.permission.READ_PHONE_STATE))
                return "";
        }
        String imei = telephonyManager.getDeviceId();
        if (imei == null)
            return "";
        return imei;
    }

    public static String getAndroidId()
    {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel(){
        return android.os.Build.MODEL;
    }

    public static String getBrand(){
        return  android.os.Build.BRAND;
    }

    public static String getVersion(){
        return  android.os.Build.VERSION.RELEASE;
    }

    public static String getCopyStr() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Gets a handle to the clipboard service.
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager == null) {
                    Log.i("cp", "clipboardManager==null");
                }
                // When the clipboard has no text, copyText keeps its earlier value.
                if(clipboardManager.getText() != null)
                    copyText = clipboardManager.getText().toString();
                System.out.println("in the run === " + copyText);
            }
        });
        SystemClock.sleep(100);
        return copyText;
    }

    public static int getSdkVersion(){
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getAssetPaths(String path){
        try {
            // Names are joined with commas; for example entries "a" and "b" give "a,b". An
            // IOException gives "".
            return TextUtils.join(",", mContext.getAssets().list(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isLocalWiFiAvailable()
    {
        // false before init has set the manager.
        if ( mConnManager == null ){
            return false;
        }
        NetworkInfo.State mWIFIConn = mConnManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        return NetworkInfo.State.CONNECTED == mWIFIConn;
    }

    public static boolean isInternetConnectionAvailable()
    {
        if (mConnManager == null) return false;
        // Wi-Fi is checked first; mobile is checked only when Wi-Fi is not connected, and any
        // exception there counts as not connected.
        if (isLocalWiFiAvailable()) return true;
        try {
            NetworkInfo.State mMOBILEConn = mConnManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).getState();
            return NetworkInfo.State.CONNECTED == mMOBILEConn;
        }catch(Exception e){
            return false;
        }
    }

    public static int getInternetConnectionStatus()
    {
        // Wi-Fi connected gives 1. Since the next call re-checks Wi-Fi, 2 means a mobile
        // connection only, and 0 means neither.
        if (isLocalWiFiAvailable()) return 1;
        if (isInternetConnectionAvailable()) return 2;
        return 0;
    }

    public static void copyText(final String text){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(text);
            }
        });
    }

    public static int getMobileDbm(){
        // -1 is returned when the location permission is missing or no registered cell reports a
        // value.
        int result = -1;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (!Helper.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
            return result;

        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        List<CellInfo> lst = tm.getAllCellInfo();
        if (lst != null) {
            // Each registered cell overwrites result, so the last registered cell in the list
            // decides the value.
            for (int i = 0; i < lst.size(); i++) {
                if (lst.get(i).isRegistered()) {
                    // Below API 18 registered cells are skipped, so the result stays -1 there.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                        continue;
                    if (lst.get(i) instanceof CellInfoWcdma) {
                        CellInfoWcdma l = (CellInfoWcdma) lst.get(i);
                        result = l.getCellSignalStrength().getDbm();
                    } else if (lst.get(i) instanceof CellInfoGsm) {
                        CellInfoGsm l = (CellInfoGsm) lst.get(i);
                        result = l.getCellSignalStrength().getDbm();
                    } else if (lst.get(i) instanceof CellInfoLte) {
                        CellInfoLte l = (CellInfoLte) lst.get(i);
                        result = l.getCellSignalStrength().getDbm();
                    } else if (lst.get(i) instanceof CellInfoCdma) {
                        CellInfoCdma l = (CellInfoCdma) lst.get(i);
                        result = l.getCellSignalStrength().getDbm();
                    }
                }
            }
        }
        return result;
    }

    public static int getWifiDbm(){
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // RSSI of the current Wi-Fi connection, in dBm.
        return wifiInfo.getRssi();
    }

    public static void onNetChange(){
        // Forwards the status code from getInternetConnectionStatus (0, 1 or 2) to Helper.
        Helper.onNetChange(getInternetConnectionStatus());
    }

}
