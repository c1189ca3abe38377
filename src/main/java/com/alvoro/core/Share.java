package com.alvoro.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a goods page to a WeChat chat or to Moments. wxRegist must come first.
 */
public class Share {
	public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	/** The first WeChat API level that can share to Moments. */
	private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;
	/** WeChat refuses thumbnails over 32 KB; this side keeps the JPEG well under it. */
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;

	public void wxRegist(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public boolean isWXAppInstalled() {
		return api.isWXAppInstalled();
	}

	public boolean wxCanWF() {
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT;
	}

	public boolean wxShareUrl(Context context, String url, String title, String desc, Bitmap thumb, boolean timeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			float scale = (float) THUMB_SIZE / Math.max(thumb.getWidth(), thumb.getHeight());
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, Math.max(1, Math.round(thumb.getWidth() * scale)),
					Math.max(1, Math.round(thumb.getHeight() * scale)), true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}
}
