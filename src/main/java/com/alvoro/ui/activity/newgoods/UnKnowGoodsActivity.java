/*
 * Shows a scanned code that was not recognised and lets the user copy it. onCreate reads the
 * barCode extra into resultString and shows it. It also wires the button to copyOrweb, which
 * writes that text to the system clipboard and shows a toast. A static field exposes the live
 * instance to other code.
 */
package com.alvoro.ui.activity.newgoods;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;

public class UnKnowGoodsActivity extends BaseAcvtivity {
	Boolean b;
	private Button btn_text;
	private String resultString;
	Context context;
	public static UnKnowGoodsActivity scanerror = null;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.scan_failure));
		// Holds the most recently created instance until it is destroyed.
		scanerror = this;
		TextView qrinfo = (TextView) findViewById(R.id.qrinfo);
		btn_text = (Button) findViewById(R.id.btn_text);
		addlistener();

		Intent intent = getIntent();
		resultString = intent.getExtras().getString("barCode");
		qrinfo.setText(resultString);
	}

	private void addlistener() {
		btn_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Any exception from copying is only logged, so a failed copy shows nothing to
					// the user.
					copyOrweb(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	@SuppressLint("NewApi")
	public void copyOrweb(View v) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 将扫描结果复制进系统剪贴板
		cm.setText(resultString);
		Toast.makeText(UnKnowGoodsActivity.this, "复制成功", Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points here, so destroying an older instance leaves a newer
		// one's reference in place.
		if (scanerror == this) {
			scanerror = null;
		}
	}
}
