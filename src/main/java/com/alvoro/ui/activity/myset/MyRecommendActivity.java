/*
 * Shows the logged-in user's recommended goods as a server-fed list in pages, with pull-down to
 * reload from the first page and pull-up to fetch the next one, plus a selection mode for removing
 * chosen goods. geneItems clears the selection and starts RecommendgoodsTask, which calls
 * myRecommendGoods off the UI thread and merges the decoded JSON rows into commend_goods on the UI
 * thread. Selection lives in the static CheckmapList and isCheck, which item clicks, All_Change
 * and Delete_recommend update. Delete sends the checked ids through shelvesGoodsTask, and a
 * successful reply reloads the list from offset 0 under the blocking progress dialog.
 */
package com.alvoro.ui.activity.myset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvoro.R;
import com.alvoro.adapter.MyAdapter;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.Goods;
import com.alvoro.ui.activity.newgoods.NewgoodsDetailActivity;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecommendActivity extends BaseAcvtivity{
	private PullToRefreshListView groupListView;
	/**
	 * Every page loaded so far, in order; the adapter is built on this same list, so
	 * notifyDataSetChanged picks up rows added here, and it is emptied only when a page for offset
	 * 0 arrives.
	 */
	private ArrayList<Goods> commend_goods = new ArrayList<Goods>();
	/**
	 * Offset sent as startItem: pull-down sets it to 0 and pull-up adds COUNT. It is moved back by
	 * COUNT, never below 0, when a page brings no rows or fails, so with start 20 an empty reply
	 * leaves 10.
	 */
	private  int start = 0; // 获取数据的开始位置
	private  int COUNT = 10; //每次获取的数据条数
	/**
	 * False after a pull gesture and true again for the reload after a delete. While true, loads
	 * show and then close the blocking progress dialog.
	 */
	boolean getdata_flag = true;
	/**
	 * Flips on each Delete_recommend click; true means the next click enters selection mode, false
	 * means it leaves it.
	 */
	private boolean isdelete = true;
	protected ImageLoader imageLoader;
	private MyAdapter mAdapter;
	 /**
	  * Static, so its value outlives this activity; while true, item clicks toggle selection
	  * instead of opening the goods detail.
	  */
	 public static boolean isCheck = false;
	 /**
	  * Keys are the goods ids currently checked; its size drives the delete label, and its keys
	  * are exactly what shelvesGoods sends. Each reload and each mode toggle clears it.
	  */
	 public static Map<String, Boolean> CheckmapList = new HashMap<String, Boolean>();
	 
	 private ArrayList<String> goodsid_list = new ArrayList<String>();
     
	 @ViewInject(id = R.id.brandnewslist_body_ll)
	 LinearLayout brandnewslist_body_ll;
	 @ViewInject(click="Delete_recommend",id=R.id.delete_recommend_rel)
	 RelativeLayout delete_recommend_rel;
	 @ViewInject( id = R.id.delete_recommend)
	 TextView delete_recommend;
	 @ViewInject( id = R.id.recommend_anniu)
	 LinearLayout recommend_anniu;
	 @ViewInject( id = R.id.errorText)
	 TextView errorText;
	 @ViewInject( id = R.id.isNetWork_false)
	 LinearLayout isNetWork_false;
	 
	 
	 @ViewInject( id = R.id.tv_all,click="All_Change")
	 TextView tv_all;
	 @ViewInject( id = R.id.tv_delete ,click="Delete")
	 TextView tv_delete;
	 
	 
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,R.layout.activity_my_recommend));
		// The static flag may still be true from an earlier instance, so each new screen starts in
		// browse mode.
		isCheck = false;
		// The first load runs with getdata_flag still true, so it shows the blocking dialog; the
		// adapter is only attached when this result arrives in onPostExecute.
		geneItems();	
		groupListView = (PullToRefreshListView) findViewById(R.id.groupListView);
		// BOTH enables the header (pull-down) and the footer (pull-up), so both callbacks below
		// can fire.
		groupListView.setMode(PullToRefreshBase.Mode.BOTH);
		initIndicator();
		groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull already shows its own spinner, so the blocking dialog is skipped; the
				// flag stays false until a successful delete sets it again.
				getdata_flag = false;
				// Offset 0 makes onPostExecute replace the current rows rather than append to
				// them.
				start = 0;
				geneItems();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getdata_flag = false;
				// Next page: with COUNT 10, start goes from 10 to 20.
				start += COUNT;
				geneItems();		
			}	
		});
	    
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           @Override
	           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	    // The row is looked up through the parent rather than by index into
	        	    // commend_goods, so any header rows the pull-to-refresh list adds do not shift
	        	    // the position.
	        	    Goods goods_info = (Goods) parent.getItemAtPosition(position);
	        	    // In selection mode a click toggles this goods id in CheckmapList, then
	        	    // refreshes the delete count and the rows; in browse mode it opens the detail
	        	    // screen with the barcode and the app's current location.
	        	    if(isCheck){
	        	    	if(CheckmapList.containsKey(goods_info.getGoodsId())){
	    					CheckmapList.remove(goods_info.getGoodsId());
	    					goodsid_list.remove(goods_info.getGoodsId());
	    				}else{
	    					CheckmapList.put(goods_info.getGoodsId(), true);
	    					goodsid_list.add(goods_info.goodsId);
	    				}
	        	    	change_delete_text();
	        			mAdapter.notifyDataSetChanged();		
	        	    }else{	
	        	    	Intent intent = new Intent(getApplicationContext(),
								NewgoodsDetailActivity.class);
						intent.putExtra("barCode", goods_info.barCode);
						intent.putExtra("latitude", getApp().getLatitude());
						intent.putExtra("longitude", getApp().getLongitude());
						startActivity(intent);
	        	    }
	           }
		});	      		 
	}
	
	/**
	 * Each load drops the current selection and resets both button labels before the request,
	 * because the row set may change under it. The dialog is shown only when getdata_flag is true,
	 * matching the close in onPostExecute.
	 */
	private void geneItems() {
		CheckmapList.clear();
		change_delete_text();
		tv_all.setText("全选");
            if (getdata_flag) {
            	Dilog.showDilog(MyRecommendActivity.this);
			}
        new RecommendgoodsTask().execute();
	}
	
	 /**
	  * Runs on the background thread. It posts a Base64-encoded
	  * {"cmd":"myRecommendGoods","data":{id,startItem,item}} request and returns the
	  * Base64-decoded data string when success is true. It returns null on a server refusal (its
	  * message is shown), on network failure, or on any exception such as an unparsable reply;
	  * onPostExecute treats null as an error.
	  */
	 public String myRecommendGoods() {
	        String s = null;
	        try {
	            JSONObject data_json = new JSONObject();
	            data_json.put("id", getLoginUser().getUserid());
	            // Offset and page size go out as strings, not JSON numbers.
	            data_json.put("startItem", "" + start);
	            data_json.put("item", "" + COUNT);
	            JSONObject cmd_json = new JSONObject();
	            cmd_json.put("cmd", "myRecommendGoods");
	            cmd_json.put("data", data_json);
	            String result = HttpRequest.sendPost(GlobalVariable.URL,
	                    Base64Coder.encodedSafe(cmd_json.toString()),
	                    new AjaxCallbackImpl<Object>(null, "获取我的推荐列表失败") {
	                        @Override
	                        public void onFailure(Throwable t, int errorNo,
	                                String strMsg) {
	                            super.onFailure(t, errorNo, strMsg);
	                            sendCommMessage("网络不给力");
	                        }
	                    });
	            JSONObject jst = new JSONObject(result);
	            Boolean b = jst.getBoolean("success");
	            if (b) {
	                s = Base64Coder.decode(jst.getString("data"));
	            } else {
	                sendCommMessage(jst.getString("message"));
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return s;
	    }
	
	/**
	 * Proxy (true, false) targets the pull-down header and (false, true) the pull-up footer, so
	 * each end gets its own labels.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = groupListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新");
		startLabels.setReleaseLabel("松开刷新");

		ILoadingLayout endLabels = groupListView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新.");
		endLabels.setRefreshingLabel("正在刷新");
		endLabels.setReleaseLabel("松开刷新");
	}
	
	
	 @SuppressLint("NewApi")
	 public void Delete_recommend(View v){
		 String delete_text = delete_recommend.getText().toString();
		    CheckmapList.clear();
			change_delete_text();
		 if(delete_text!=null&&delete_text.length()>0){
			 delete_recommend.setText("");
			 delete_recommend.setBackgroundResource(R.drawable.deleteicon);
	     }else{
	    	 delete_recommend.setText("取消");
	    	 delete_recommend.setBackground(null);  	
	     }
		if(isdelete){
			     recommend_anniu.setVisibility(View.VISIBLE);
			    isCheck = true;
				isdelete = false;
			}else{
				 recommend_anniu.setVisibility(View.GONE);
				isCheck = false;
				isdelete = true;
			}
	 }
	 
	   /**
	    * The label decides the direction: "全选" checks every goods loaded so far (25 loaded gives
	    * "删除(25)"), and any other label clears all checks. Pages not yet fetched are not included.
	    */
	   public void All_Change(View v){
			if(tv_all.getText().toString().trim().equals("全选")){
				for (int i = 0; i < commend_goods.size(); i++) {
					Goods goods = commend_goods.get(i);
					CheckmapList.put(goods.getGoodsId(), true);
				}
				mAdapter.notifyDataSetChanged();
				tv_all.setText("全不选");
				tv_delete.setText("删除("+CheckmapList.size()+")");
			}else{
				CheckmapList.clear();
				mAdapter.notifyDataSetChanged();
				tv_all.setText("全选");
				tv_delete.setText("删除");
			}
		}
		
	   /**
	    * Needs at least one checked id; the delete button is disabled until shelvesGoodsTask
	    * finishes, so repeated taps cannot send overlapping requests.
	    */
	   public void Delete(View v){
		   if(CheckmapList.size()>0){
			   Dilog.showDilog(MyRecommendActivity.this);
			   tv_delete.setClickable(false);
			   new shelvesGoodsTask().execute();		   
		   }else{
			   sendCommMessage("暂无推荐商品");
		   }
		   
	   }
	
	   /**
	    * Example: 3 checked ids give "删除(3)" and none gives plain "删除".
	    */
	   public void change_delete_text(){
			int size = CheckmapList.size();
			if(size>0){
				tv_delete.setText("删除("+size+")");
			}else{
				tv_delete.setText("删除");
			}
			
		}
	   /**
	    * Builds {"cmd":"shelvesGoods","data":{salersId,goodsIds}}, posts it, and returns the raw
	    * reply without Base64 decoding; it returns null on exception. The failure callback closes
	    * the dialog itself, because onPostExecute does not close it when the reply is null or
	    * empty.
	    */
	   public String shelvesGoods() {
	        String s = null;
	        try {
	        	JSONObject data_json = new JSONObject();
	        	JSONArray goods_array = new JSONArray();
	     	    // the checked goods are the ones shown as selected, including "select all"
	     	    for(String goodsid : CheckmapList.keySet()){
	     	    	goods_array.put(goodsid);
	     	    }
	            
	            data_json.put("salersId", getLoginUser().getUserid());
	            data_json.put("goodsIds", goods_array);
	            
	            JSONObject cmd_json = new JSONObject();
	            cmd_json.put("cmd", "shelvesGoods");
	            cmd_json.put("data", data_json);
	            s = HttpRequest.sendPost(GlobalVariable.URL,
	                    Base64Coder.encodedSafe(cmd_json.toString()),
	                    new AjaxCallbackImpl<Object>(null, "") {
	                        @Override
	                        public void onFailure(Throwable t, int errorNo,
	                                String strMsg) {
	                            super.onFailure(t, errorNo, strMsg);
	                            sendCommMessage("网络不给力");
	                            Dilog.closeDilog(true, false);
	                        }
	                    });

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return s;
	    }
	   
	   
	   /**
	    * Sends the removal request off the UI thread and handles the reply on the UI thread.
	    */
	   private class shelvesGoodsTask extends AsyncTask<String, Integer, String>{
			@Override
			protected String doInBackground(String... params) {
				return shelvesGoods();
			}
			@Override
			protected void onPostExecute(String datas) {
				 try {
	                    if (datas != null && datas.length() > 0) {
	                        JSONObject jst = new JSONObject(datas);
	                        Boolean b = jst.getBoolean("success");
	                        if (b) {
	                        	// On success the list reloads from offset 0 with getdata_flag
	                        	// true, so RecommendgoodsTask closes the blocking dialog once the
	                        	// new rows arrive.
	                        	start = 0;
	                        	getdata_flag = true;
	                        	geneItems();
							} else {	
								Dilog.closeDilog(true, false);
	                        }
	                        // The server message is shown for both success and refusal.
	                        sendCommMessage(jst.getString("message"));
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Dilog.closeDilog(true, false);
	                }
				 // Re-enabled on every outcome, including a null reply.
				 tv_delete.setClickable(true);
			}		
		}
	   
	/**
	 * Fetches one page off the UI thread, then merges it into the list and updates the empty or
	 * error views on the UI thread.
	 */
	private class RecommendgoodsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return myRecommendGoods();
		}

		@Override
		protected void onPostExecute(String datas) {
			if (datas != null && datas.length() != 0) {
				// A first-page result replaces the current rows; the adapter is invalidated before
				// new rows are added.
				if (commend_goods.size() > 0 && start == 0) {
					commend_goods.clear();
					mAdapter.notifyDataSetInvalidated();
				}
				try {
					// Example of the rollback: after pulling up from 10 to 20, a "{}" reply sets
					// start back to 10, so the next pull-up asks for 20 again.
					if (!datas.equals("{}")) {
						JSONArray datas_array = new JSONArray(datas);
					    commend_goods.addAll(Goods.getBeanListByJSON(datas_array));
				   } else {
					    // No further rows: the next pull asks for the same page again.
					    start = Math.max(0, start - COUNT);
				   }
				    // Nothing loaded at all, even after merging, switches to the empty-state panel
				    // with its text.
				    if(commend_goods.size() == 0){	
						  brandnewslist_body_ll.setVisibility(View.GONE);
						  isNetWork_false.setVisibility(View.VISIBLE);
						  recommend_anniu.setVisibility(View.GONE);
						  errorText.setText("暂无推荐信息");  
					}
				} catch (JSONException e) {
					e.printStackTrace();
					brandnewslist_body_ll.setVisibility(View.GONE);
					isNetWork_false.setVisibility(View.VISIBLE);
					recommend_anniu.setVisibility(View.GONE);
					errorText.setText("暂无推荐信息"); 
				}	
			}else{
				// A null or empty reply means the request failed, so the offset is rolled back and
				// the error panel is shown; errorText is left unchanged.
				start = Math.max(0, start - COUNT);
				brandnewslist_body_ll.setVisibility(View.GONE);
				isNetWork_false.setVisibility(View.VISIBLE);
				recommend_anniu.setVisibility(View.GONE);
			}
            // Closed under the same flag that decided whether geneItems opened it.
            if (getdata_flag) {
            	Dilog.closeDilog(true, false);
			}
		   // The adapter is created lazily on the first result and wraps commend_goods itself;
		   // later results only notify it.
		   if(mAdapter==null){
			       mAdapter = new MyAdapter(getApplicationContext(), commend_goods);
				   groupListView.setAdapter(mAdapter);
		   }else{
			 mAdapter.notifyDataSetChanged();
		   }
			 // Ends the pull animation on every outcome, including errors.
			 groupListView.onRefreshComplete();
		}
	}	
}
