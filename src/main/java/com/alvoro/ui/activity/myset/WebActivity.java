/*
 * Shows one of several web pages in a WebView. The "flag" intent extra picks the URL and the title
 * text, and for two flags also the title bar colour. onCreate resolves the URL and wires the title
 * back button, then calls start, which configures the WebView and its clients and loads the page.
 * Back navigation, from the title button or the hardware key, first steps back through the WebView
 * history and closes the activity only when there is none.
 */
package com.alvoro.ui.activity.myset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;

import net.tsz.afinal.annotation.view.ViewInject;

/**查看信息页面
 *
 */
public class WebActivity extends BaseAcvtivity {

	@ViewInject(id = R.id.lin_webview)
	LinearLayout lin_webview;
	@ViewInject(id = R.id.ib_title_back)
	LinearLayout ib_title_back;
	 @ViewInject(id = R.id.layout_title_bar)
	 RelativeLayout layout_title_bar;
	@ViewInject(id = R.id.txt_title_text)
	TextView txt_title_text;
	/**
	 * Set from the "flag" extra; url keeps its initial value when the extra is absent or matches
	 * none of the four branches below.
	 */
	String flag = "";
	private WebView webview;
	String url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_web));
		Intent intent = getIntent();
		if (intent.hasExtra("flag")) {
			flag = intent.getStringExtra("flag");
			if (flag.equals("know")) {
				url = GlobalVariable.KNOW_Alvoro;
				txt_title_text.setText("了解秒宝");
			} else if (flag.equals("question")) {
				url = GlobalVariable.Question;
				txt_title_text.setText("常见问题");
				layout_title_bar.setBackgroundColor(getResources().getColor(R.color.select_bg));
			}

			else if (flag.equals("wuliu")) {
				String trackingNumber=intent.getStringExtra("trackingNumber");
				String carrierNumber=intent.getStringExtra("carrierNumber");
				// Builds the tracking query from the two extras, e.g. carrierNumber "abc" and
				// trackingNumber "123" give wuliu + "?type=abc&postid=123".
				url = GlobalVariable.wuliu+"?type="+carrierNumber+"&postid="+trackingNumber;
				txt_title_text.setText("物流信息");
			}
			else if (flag.equals("agreement")) {
				url = GlobalVariable.agreement;
				txt_title_text.setText("服务协议");
				layout_title_bar.setBackgroundColor(getResources().getColor(R.color.select_bg));
			}
		}
		webview = (WebView) findViewById(R.id.webview);
		// 返回上个界面
		ib_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webview.canGoBack()) {
					// 在 WebView 内回退到上一个页面
					webview.goBack();
				} else {
					finish();
				}
			}
		});
		this.start();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void start() {
		

		// Cancels loading on any certificate error, and loads followed links in this same WebView
		// instead of handing them to another app.
		WebViewClient mywebclient = new WebViewClient() {
		      @Override
		      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		           handler.cancel();//证书错误时停止加载
		      }
		      @Override
		      public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	  view.loadUrl(url);
		        return true;
		      }
		      
		    };
		
		webview.setWebViewClient(mywebclient);
		
		// 针对js
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		// 开启DOM storage API 功能
		webview.getSettings().setDomStorageEnabled(true);
		webview.requestFocus();

		// Lays the page out at its own viewport width and zooms out so that width fits the screen.
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);

		// 支持缩放
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setAllowFileAccess(true);
		// Serves cached content when present, even if expired, and goes to the network only when
		// nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.loadUrl(url);
		// From here navigation is handled by the inner webViewClient, which keeps followed links
		// in this view.
		webview.setWebViewClient(new webViewClient());
		final Activity activity = this;
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activities and WebViews measure progress with different
				// scales.
				activity.setProgress(newProgress * 100);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history steps back and consumes the event; back without history finishes and
		// still passes the event to the superclass, as do all other keys.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (webview.canGoBack() == true)) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
