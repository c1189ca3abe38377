/*
 * Shows a photo given by its path extra in a crop view. On confirm it crops the photo, saves it as
 * a PNG and uploads it as the user's head image. init_pic loads the image with the screen width as
 * its size limit and rotates it by its stored orientation degree. The confirm click shows a
 * progress dialog and runs the crop, the save and updateImg on a worker thread. updateImg uploads
 * the file through sendphoto_toservice and sends the updateSaler command with the returned path.
 * On success it caches the full image URL in preferences, then returns the local PNG path with
 * RESULT_OK.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.headphoto.clip.ClipImageLayout;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.ImageTools;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对头像进行裁剪
 *
 */
public class ClipActivity extends BaseAcvtivity {
    private ClipImageLayout mClipImageLayout;
    /** 拍照/从系统相册中选取的图片地址 */
    private String path;
    
    Bitmap bitmap;
    private String url_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RelayoutTool.relayoutViewHierarchy(this,
        		R.layout.activity_clipimage));  
        //标题栏设置成全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 标题的确定按钮单击处理
        
        TextView id_action_clip = (TextView) findViewById(R.id.id_action_clip);
        
        id_action_clip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Dilog.showDilog(ClipActivity.this);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap bitmap = mClipImageLayout.clip();
						// The millisecond timestamp gives each crop its own file name under the
						// alvoro folder of external storage.
						url_path = Environment.getExternalStorageDirectory()+"/alvoro/"+System.currentTimeMillis()+".png";
						ImageTools.savePhotoToSDCard(bitmap, url_path);
						updateImg();
					}
				}).start();
				
			}
		});
        init_pic();
    }
    
    public void init_pic(){
    	mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        
        
        path = getIntent().getStringExtra("path");
        
        
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			WindowManager wm = this.getWindowManager();
			int w = wm.getDefaultDisplay().getWidth(); 
			// The screen width is passed as both size limits for the decode.
			bitmap = ImageTools.convertToBitmap(path, w, w);
			
			int degree = ImageTools.readPictureDegree(path);
			// Example: a photo tagged 90 degrees is redrawn rotated by 90; a degree of 0 keeps the
			// decoded bitmap as it is.
			if(bitmap!=null && degree!=0){
				Matrix m = new Matrix();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				m.setRotate(degree); // 旋转degree度
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);// 从新生成图片
			}
			
			if(bitmap==null){
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			}else{
				mClipImageLayout.setBitmap(bitmap);
			}

		} else {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		}
    }
    
    
    
    public void updateImg() {
		String headImg = sendphoto_toservice();
		// An empty string from sendphoto_toservice stands for any upload failure; the dialog is
		// closed and the screen exits without setting a result.
		if(headImg.equals("")){
			sendCommMessage("上传图片失败");
			Dilog.closeDilog(true, false);
			finish();
		}else{
			try {
				JSONObject photoPath_json = new JSONObject(headImg);
				String imgUrlPath=photoPath_json.getString("imgUrlPath");
				String imgpath=photoPath_json.getString("path");
				// The path field is itself a JSON array string, and only its first element is used
				// as the head image path.
				JSONArray photoPath_array = new JSONArray(imgpath);
				imgpath=photoPath_array.getString(0);
				
				JSONObject data_json = new JSONObject();
				data_json.put("id",baseactivity.getLoginUser().getUserid());
				data_json.put("headImg", imgpath);
				JSONObject result_json = new JSONObject();
				result_json.put("cmd", "updateSaler");
				result_json.put("data", data_json);

				String result = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder
						.encodedSafe(result_json.toString()),
						new AjaxCallbackImpl<Object>(null, "修改头像失败") {
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								baseactivity.sendCommMessage("网络不给力");
							};
						});
				JSONObject jst=new JSONObject(result);
				if (jst.getBoolean("success")) {
					String userid = baseactivity.getLoginUser().getUserid();
					// Cached under the user id plus headimg, as imgUrlPath joined directly to the
					// relative path.
					baseactivity.setStringPF(userid+"headimg", imgUrlPath+imgpath);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
			// Runs even when the updateSaler step failed or threw, so the caller gets the local
			// PNG path whenever the upload returned data.
			Intent intent = new Intent();
			intent.putExtra("path",url_path);
			setResult(RESULT_OK, intent );
			Dilog.closeDilog(true, false);
			finish();
		}
	}
    public String sendphoto_toservice(){
		
		String result_photopath="";
		System.out.println("上传的图片路径"+path);
		System.out.println("上传的图片路径"+url_path);
		
		if (!url_path.equals(null)
			&& !url_path.equals("")
			&& url_path.length() != 0) {
		// 上传头像
		try {
			String serverResult = HttpRequest.upload(GlobalVariable.pictureURL,
					url_path);
			Boolean b = (new JSONObject(serverResult))
					.getBoolean("success");
			if (b) {
				// The data field is Base64 text, decoded into the JSON that updateImg parses; any
				// exception here leaves the empty result.
				result_photopath = Base64Coder.decode(new JSONObject(
						serverResult).getString("data"));
			}
		} catch (Exception e) {
		}
	}
		
		return result_photopath;
		
	}

}
