/*
 * Wraps the WeChat Open SDK for login, payment and sharing, using static state that all calls
 * share. init must run first: it creates the IWXAPI and records whether registration succeeded.
 * Every public request method returns silently while api is null or initSucc is false. Each
 * request method stores a callback id or an ICallBack before sending its request. Outcomes passed
 * to loginResult, payResult or shareResult are turned into a JSON string and delivered to that
 * stored target. Shares carry JPEG thumbnails encoded by bmpToByteArray, and remote images are
 * first downloaded on an AsyncTask.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.selrevan.doudizhu.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class WXUtil {

	private static final String	TAG			= "WXUtil";
	public static String		wxAppId		= "";
	public static boolean		initSucc	= false;
	/**
	 * One-shot callbacks: when set, each takes precedence over the matching callback id and is
	 * cleared after its first result.
	 */
	private static ICallBack	loginCb;
	private static ICallBack	payCb;
	
	/**
	 * Needs Helper's activity to exist; a failed registration leaves initSucc false, which
	 * disables login, pay and share.
	 */
	public static void init(String appId){
		wxAppId = appId;
		api = WXAPIFactory.createWXAPI(Helper.getActivity(), wxAppId);
		initSucc = api.registerApp(wxAppId);
	}
	
	/**
	 * Callback ids passed to Helper.doCallback; each is overwritten by the next request of its
	 * kind, so only the latest caller gets the result.
	 */
	public static String sShareOverCallId;
	public static String sPayOverCallId;
	public static String sLoginOverCallId;

	/**
	 * Appends the current time in milliseconds to the type, e.g. "img" at 1000 ms gives "img1000";
	 * a null type gives just "1000".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Edge length in pixels of share thumbnails; bmpToByteArray also passes it as the JPEG
	 * quality.
	 */
	private static final int THUMB_SIZE = 100;
	
	public static IWXAPI api;
	
	/**
	 * Used when no thumbnail file exists at the given path.
	 */
	private static Bitmap makeThumbnail() {
		return BitmapFactory.decodeResource(Helper.getActivity().getResources(), R.drawable.icon);
	}

	/**
	 * Needs a non-null bitmap; it recycles the source only when needRecycle is true, but always
	 * recycles the square copy it draws.
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// Crop the top-left square of the bitmap
		int bmpHeight = bmp.getHeight();
		int bmpWidth = bmp.getWidth();
		// The side of the square is the smaller dimension, so a 100x60 bitmap yields a 60x60 crop.
		int bmpSize = bmpWidth > bmpHeight ? bmpHeight : bmpWidth;
		// RGB_565 drops any alpha channel, which JPEG cannot store anyway.
		Bitmap out = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(bmp, new Rect(0, 0, bmpSize, bmpSize), new Rect(0, 0, bmpSize, bmpSize), null);
		
		// The source can be released here because its pixels were already drawn into out.
		if (needRecycle) {
			bmp.recycle();
		}

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		out.compress(Bitmap.CompressFormat.JPEG, THUMB_SIZE, output);
		out.recycle();

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			// closing a ByteArrayOutputStream has no effect
		}

		return result;

	}

	/**
	 * Reports only when a share callback id was set, e.g. {"code":20,"errstr":"error image!"}
	 * after a failed download; any exception is logged and never rethrown.
	 */
	public static void shareResult(final int nRet, final String errstr) {
		try {
			if(null != sShareOverCallId) {
				JSONObject jResp = new JSONObject();
				jResp.put("code", nRet);
				jResp.put("errstr", errstr);
				final String arg = jResp.toString();
				Helper.doCallback(sShareOverCallId, arg);
			}			
		} catch (Throwable e) {
			Log.e(TAG, "shareResult------err-------" + e.getMessage());
		}
	}
	
	/**
	 * An ICallBack registered through payByWechatCb wins over the callback id and is cleared after
	 * one call; the id, when used instead, is kept.
	 */
	public static void payResult(final int nRet, final String errstr){
		try {
			if(null != payCb){
				// JSONObject.quote escapes errstr, so the hand-built string stays valid JSON even
				// with quotes in the message.
				String arg = "{\"code\":"+nRet+",\"errstr\":"+JSONObject.quote(errstr) + "}";
				payCb.callback(arg);
				payCb = null;
				return;
			}
			if(null != sPayOverCallId) {
				JSONObject jResp = new JSONObject();
				jResp.put("code", nRet);
				jResp.put("errstr", errstr);
				final String arg = jResp.toString();
				Helper.doCallback(sPayOverCallId, arg);
			}			
		} catch (Throwable e) {
			Log.e(TAG, "payResult------err-------" + e.getMessage());
		}
	}
	
	/**
	 * Uses the same precedence as payResult and adds the authorization code as wxCode.
	 */
	public static void loginResult(final int nRet, final String code, final String errstr){
		try {
			if(null != loginCb){
				String arg = "{\"code\":"+nRet+",\"errstr\":"+JSONObject.quote(errstr) + ",\"wxCode\":"+JSONObject.quote(code)+"}";
				loginCb.callback(arg);
				loginCb = null;
				return;
			}
			if(null != sLoginOverCallId) {
				JSONObject jResp = new JSONObject();
				jResp.put("code", nRet);
				jResp.put("errstr", errstr);
				jResp.put("wxCode", code);
				final String arg = jResp.toString();
				Helper.doCallback(sLoginOverCallId, arg);
			}
		} catch (Throwable e) {
			Log.e(TAG, "loginResult------err-------" + e.getMessage());
		}
	}

	/**
	 * The request is posted to the UI thread of the given activity, or of Helper's activity when
	 * that is null, so this returns before authorization finishes.
	 */
	public static void loginByWechat(final String callback, Activity activity){
		if(api == null || !initSucc) return;
		try {
			sLoginOverCallId = callback;
			final Activity cinst = (null != activity) ? activity : Helper.getActivity();
			cinst.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "doudizhu";
					api.sendReq(req);					
				}
			});
		} catch (Throwable e) {
			Log.e(TAG, "loginByWechat------err-------" + e.getMessage());
		}		
	}

	/**
	 * Registers the one-shot callback before starting login with a null id, so the result goes
	 * only to callBack.
	 */
	public static void loginByWechatCb(ICallBack callBack, Activity activity){
		loginCb = callBack;
		loginByWechat(null, activity);
	}
	
	/**
	 * Registers the one-shot callback first, so payResult delivers to it instead of any callback
	 * id.
	 */
	public static void payByWechatCb(String json, ICallBack callBack){
		payCb = callBack;
		payByWechat(json, null);
	}
	
	
	public static void shareByWechatCb(String json, ICallBack callBack){
		shareByWechat(json, null);		
	}
	
	public static void payByWechat(final String arg, final String callback){
		if(api == null || !initSucc) return;

		try {
			// Stored before parsing, so a parse failure in the catch below still reports to this
			// caller through payResult.
			sPayOverCallId = callback;
			JSONObject json = new JSONObject(arg);
			
			final PayReq req = new PayReq();
			// All seven keys are required. A missing one throws, and the request is not sent but
			// answered as an error.
			req.appId 		= json.getString("appid");
			req.partnerId 	= json.getString("partnerid");			
			req.prepayId 	= json.getString("prepayid");
			req.nonceStr 	= json.getString("noncestr");
			req.timeStamp 	= json.getString("timestamp");
			req.packageValue= json.getString("package");
			req.sign 		= json.getString("sign");
			api.sendReq(req);			
		} catch (Throwable e) {
			Log.d(TAG, "payByWechat=2=>" + e.getMessage());
			Helper.toast("微信支付失败："+arg);
			payResult(-1, "发生错误");
		}
	}

	/**
	 * Sends the full bitmap as the image and a scaled copy as the thumbnail; bmpToByteArray
	 * recycles the thumbnail, while the caller recycles bmp after this returns.
	 */
	private static void sharePicToWX(String sImgPath, Bitmap bmp, int thumbWidth, int thumbHeight, int scene) {
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
		WXImageObject imgObj = new WXImageObject(bmp);
		// An empty path, as passed for downloaded images, leaves the image object carrying only
		// the bitmap.
		if(!sImgPath.isEmpty()) imgObj.setImagePath(sImgPath);
		// 构造WXMediaMessage
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
        msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
		
		// 构造Req
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;

		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * Downloads on a background thread and builds and sends the share in onPostExecute on the UI
	 * thread.
	 */
	private static void shareRemoteImg(final String sUrl, final int scene) {
		AsyncTask<String, Integer, Bitmap> asyncTask = new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				URL myFileUrl = null;
				Bitmap bitmap = null;
				try {
					myFileUrl = new URL(sUrl);
					InputStream is = myFileUrl.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Any exception in doInBackground leaves the bitmap null, so every download or
				// decode error ends up here as code 20.
				if(null == bitmap) {
					shareResult(20, "error image!");
					return;
				}
				WXUtil.sharePicToWX("", bitmap, THUMB_SIZE, THUMB_SIZE, scene);
				super.onPostExecute(bitmap);
				bitmap.recycle();
			}

		};

		// The argument is ignored; the URL comes from the captured sUrl.
		asyncTask.execute("");
	}

	/**
	 * arg must be JSON holding all seven keys read below, even those the chosen share type does
	 * not use; a missing key throws and is reported as -1 through shareResult.
	 */
	public static void shareByWechat(final String arg, final String callback) {
		if(api == null || !initSucc) return;
		
		try {
			sShareOverCallId = callback;
			JSONObject json = new JSONObject(arg);
			
			
			int platform 	= json.getInt("platform");
			int shareType 	= json.getInt("shareType");
			String title 	= json.getString("title");
			String desc 	= json.getString("description");
			String url 		= json.getString("url");
			String sTPath 	= json.getString("shareThumbPath");
			String sIPath 	= json.getString("shareImagePath");
			
			int scene;
			switch(platform){
			// Platform 1 shares to a chat session, 2 to the timeline.
			case 1:
				scene = SendMessageToWX.Req.WXSceneSession;
				break;
			case 2:
				scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			default:
				// Unknown platforms return without sending any result to the callback.
				return;
			}
		
			// 分享类型：1==网页、2==图片
			if(Helper.SHARE.LINK == shareType){
				final WXWebpageObject webpage = new WXWebpageObject();
		        webpage.webpageUrl = url;
		        final WXMediaMessage msg = new WXMediaMessage(webpage);
		        msg.title = title;
		        msg.description = desc;
		        Bitmap bmp;
		        File file = new File(sTPath);
		        if(file.exists()){// 如果缩略图文件存在
		        	bmp = BitmapFactory.decodeFile(sTPath);
				}else{//使用默认Bitmap
					bmp = makeThumbnail();					
				}
		        
				// Scaled to 100x100 regardless of aspect ratio, so the crop in bmpToByteArray
				// keeps the whole image.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				// a bitmap already of the thumbnail's size comes back as itself
				if (thumbBmp != bmp) bmp.recycle();
		        msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
		        final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = scene;
				api.sendReq(req);
			} else if(Helper.SHARE.IMAGE == shareType){

				// A non-empty url selects a download; shareRemoteImg returns at once and reports
				// any failure later.
				if(!url.isEmpty()) {
			        shareRemoteImg(url, scene);
			        return;
				} else {
			        File file;
					Bitmap bmp = null;
			        file = new File(sIPath);
			        if(!file.exists()){// 检测图片路径是否存在
			        	return;
					}
			        
			        // Both the image file and the thumbnail file must exist; if either is missing,
			        // the call returns without reporting a result.
			        file = new File(sTPath);
			        if(!file.exists()) return;
			        bmp = BitmapFactory.decodeFile(sTPath);
			        
			        sharePicToWX(sIPath, bmp, THUMB_SIZE, THUMB_SIZE, scene);
					// Released here because sharePicToWX leaves the source bitmap to its caller.
					bmp.recycle();									
				}
			}

		} catch (Throwable e) {
			// Also catches JSON errors from parsing arg, so a malformed request ends in
			// shareResult(-1, ...).
			Log.e(TAG, "shareByWechat=2=>" + e.getMessage());
			shareResult(-1, "share fail");
		}		
	}
}
