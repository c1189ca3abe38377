/*
 * Edits an order remark: the text field is pre-filled from the non-empty "remarks_text" extra. The
 * OK button returns the current text to the caller as "remark_contents" with result code 1, then
 * closes.
 */
package com.alvoro.activity;

import com.alvoro.ui.activity.myset.MyOrderDetailActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderRemarkActivity extends BaseAcvtivity {
	@ViewInject(id = R.id.remark_content)
	EditText		remark_content;
	/**
	 * afinal binds the click to the method named Remark_ok, so renaming that method breaks the
	 * button.
	 */
	@ViewInject(id = R.id.remark_ok,click = "Remark_ok")
	Button 	remark_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_order_remark));
		String remarks_text = getIntent().getStringExtra("remarks_text");
		if(remarks_text != null && remarks_text.length() > 0){
			remark_content.setText(remarks_text);
		}
	}
	
	public void Remark_ok(View v){
		String remark_contents = remark_content.getText().toString();
		// The intent only carries the result data back through setResult; it does not open
		// MyOrderDetailActivity.
		Intent intent = new Intent(getApplicationContext(), MyOrderDetailActivity.class);
		intent.putExtra("remark_contents", remark_contents);
		setResult(1, intent);//提交
		finish();
	}

}
