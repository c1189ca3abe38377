/*
 * Lets the user type a tracking number or scan one, and returns it to the activity that started
 * this one. The scan button opens TrackNumberMipActivity for result with request code 1, and its
 * 'resultString' extra fills the text field. The confirm button returns the field's text as
 * 'track_number' with result code 1.
 */
package com.alvoro.ui.activity.mipcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.ui.activity.myset.ShippingActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class TrackingNumberActivity extends BaseAcvtivity {
	
	@ViewInject(id=R.id.saomiao,click="SaoMiao")
	 Button saomiao;
	
	@ViewInject(id = R.id.btn_pos, click = "Btn_Pos")
	Button btn_pos;
	
	@ViewInject(id = R.id.tracknumber)
	 EditText tracknumber;
	
	
	
	@ViewInject(id = R.id.btn_neg, click = "Btn_Neg")
	Button btn_neg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_tracking_number));
	}

	  /**
	   * Any touch that reaches the activity rather than a view closes the screen without setting a
	   * result.
	   */
	  @Override  
	    public boolean onTouchEvent(MotionEvent event)   
	    {  
	        finish();  
	        return true;  
	    }  
	
	public void Btn_Neg(View v) {
		finish();

	}
	
	/**
	 * Sends back result code 1 with the field text, which may be empty, in the 'track_number'
	 * extra; the extras of the result intent carry the data.
	 */
	public void Btn_Pos(View v) {
		String track_number=tracknumber.getText().toString();
		Intent intent=new Intent(getApplicationContext(),ShippingActivity.class);
		intent.putExtra("track_number", track_number);
	    setResult(1,intent);
	    finish();

	}
	
	/**
	 * The true flag is stored in TrackNumberMipActivity's static field while that screen is open.
	 */
	public void SaoMiao(View v) {
		Intent i=new Intent(getApplicationContext(),TrackNumberMipActivity.class);
		i.putExtra("track_number_flag", true);
		startActivityForResult(i, 1);

	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		 // Only request code 1 is handled and resultCode is not checked. A null intent, or one
		 // without 'resultString', leaves the field unchanged.
		 switch (requestCode) {
			case 1:
				if(data==null){
					return;
				}
				if(data.hasExtra("resultString")){
					String resultString=data.getStringExtra("resultString");
					tracknumber.setText(resultString);
					}
					
				break;

			default:
				break;
			}
	      
	    }
}
