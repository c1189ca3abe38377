/*
 * Common base for the app's activities, built on CustomizeActivity. On creation it sends the user
 * to WelcomeActivity and finishes unless isLuanchActivity allows this activity, and it records
 * itself in the static baseactivity. It wires the title back button once content is set and
 * exposes location, login and scale helpers from BaseApplication. Handler messages with what 10001
 * become centered toasts, network-change commands update the app's network flag, and resume and
 * pause are reported to Baidu StatService.
 */
package com.alvoro.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.app.lib.CustomizeActivity;
import com.app.lib.CustomizeApplication;
import com.app.lib.core.CommandEvent;
import com.app.lib.core.CommandListener;
import com.app.lib.core.Constant;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.ToastUtil;
import com.app.lib.utils.Tools;
import com.baidu.mobstat.StatService;
import com.alvoro.R;
import com.alvoro.model.User;
import com.alvoro.ui.activity.WelcomeActivity;

public abstract class    BaseAcvtivity  extends CustomizeActivity {
      public static   BaseAcvtivity  baseactivity ;
     @SuppressLint("NewApi")
     @Override
     protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // isLuanchActivity comes from CustomizeActivity; when it returns false, the
                    // task is rebuilt from WelcomeActivity and this instance finishes, though the
                    // rest of onCreate still runs.
                    if(!isLuanchActivity()){
                        Intent  intent = new Intent(this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices rely
                        // on NEW_TASK and CLEAR_TOP alone.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        startActivity(intent);
                        this.finish();
                    }
                    // This is set even when the activity has just been told to finish, so it
                    // refers to the most recently created instance.
                    baseactivity=this;
     }

	
    @Override
    public void  setContentView(View root) {
                  super.setContentView(root);
                  // Done here because findViewById only finds ib_title_back after the layout is
                  // attached; layouts without that id simply get no listener.
                  onBack();
    }
    public      BaseApplication  getApp(){
                  return  (BaseApplication)BaseApplication.getInstance() ;
    }
    public      double           getLatitude() {
                  return  getApp().getLatitude() ;
    }
    public      double           getLongitude() {
                   return   getApp().getLongitude() ;
    }
    public      float            getSX(float   x) {
                   return  RelayoutTool.getSclaX(x);
    }
    public      float            getSY(float   y) {
                 return   RelayoutTool.getSclaY(y);
    }
    @Override
    public	    boolean          isLogin() {
                  return   getApp().isLogin()  ;
    }
    public	    User             getLoginUser() {
                  return  getApp().getLoginUser()  ;
    }
    public      void             sendCommMessage(String   message){
                 // Uses what 10001, the case custHandleMessage shows as a toast; the two-argument
                 // overload lets callers choose another what.
                 handler.sendMessage(handler.obtainMessage(10001,message));
    }
    public      void             sendCommMessage(int   id,String   message){
                 handler.sendMessage(handler.obtainMessage(id,message));
    }
    public      void             onBack(){
                   View  view  = findViewById(R.id.ib_title_back);
                   if(view!=null){
                        view.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public  void	  onClick(View arg0) {
                                               onBackPressed() ;
                                   }});
                   }
    }
    @Override
    public   void   recivedCommand(CommandEvent event) {
                   switch   (event.getCmdId()) {

                   case    Constant.BROACAST_NET_CHANGE:
                                // Connectivity is re-read rather than taken from the event, and
                                // the result is cached on the application.
                                boolean  ntconstatus = Tools.isNetworkConnected(getApplicationContext());//判断网络
                                getApp().setNetWork(ntconstatus);
                                break;
                   }
    }
    @Override
    protected void onResume() {
                    CommandListener cl = CustomizeApplication
                            .getInstance().getActivityStack()
                            .getCurrentListener();
                            // Class names are compared, so command 201 is sent only when the
                            // stack's current listener is an instance of this same activity class,
                            // and it is sent before super.onResume.
                            if(null != cl && cl.getClass().getName()
                                 .equals(getClass().getName())) {
                                          getApp()
                                            .getActivityStack()
                                            .notifyCommandRecived(
                                                new CommandEvent(201, null));
                            }
                    super.onResume();
                    StatService.onResume(this);

    }
    @Override
    public  void   custHandleMessage(Message msg) {
                     switch (msg.what) {
	                 case 10001:
		                    // A null obj shows an empty toast instead of throwing.
		                    ToastUtil.centreToast(this, msg.obj!=null?msg.obj.toString():"");
		                    break;
	        default:
		                    break;
	        }
    }
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
