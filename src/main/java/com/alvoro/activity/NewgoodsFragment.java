/*
 * Shows a paged grid of one firm's goods. When online it fetches them from the server; when
 * offline it reads them from the local Goods table. Loading always goes through getGridviewItem.
 * Offline it queries the cache directly. Online it runs NesgoodsTask, or, when the "company"
 * preference is empty, first runs myAuthorityTask and then attentionFirmTask to choose a firm.
 * Each task does a blocking post in doInBackground and then, in onPostExecute, either continues
 * the chain or ends it by closing the dialog and completing the pull. The grid always shows the
 * cached rows for the stored firmId, so fetched pages are written to the database before they are
 * displayed.
 */
package com.alvoro.activity;

import com.alvoro.ui.activity.newgoods.NewgoodsDetailActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.Goods;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新商品
 *
 */
public class NewgoodsFragment extends Fragment {
    private PullToRefreshGridView gridView;
    private ImageAdapter mAdapter;
    /**
     * Backing list for ImageAdapter and for the item-click lookup. Each load replaces its contents
     * wholesale rather than appending to them.
     */
    private ArrayList<Goods> goodsArray=new ArrayList<Goods>();
    /**
     * Offset sent as startItem. Pull-down resets it to 0 and each pull-up advances it by COUNT,
     * giving 0, 10, 20 and so on.
     */
    private  int start = 0;
    private  int COUNT = 10;
    /**
     * True only for the first load, because both pull handlers set it to false and nothing sets it
     * back. As a result the progress dialog is shown and closed only around the initial fetch.
     */
    boolean getdata_flag=true;
    LinearLayout isNetWork_false;// 无网络时显示的布局
    TextView errorText;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.activity_newgoods, container, false);
    	RelayoutTool.relayoutViewHierarchy(view);
    	initUI(view);
        // initIndicator uses gridView, so it must run after initUI, which assigns it.
        initIndicator();
        return view;
    }
    public void initUI(View view) {
    	imageLoader = ImageLoader.getInstance();

    	isNetWork_false = (LinearLayout)view. findViewById(R.id.isNetWork_false);
        errorText=(TextView)view.findViewById(R.id.errorText);
        gridView=(PullToRefreshGridView)view.findViewById(R.id.gridview);
        // The grid stays hidden until a load finds at least one cached item.
        gridView.setVisibility(View.GONE);
        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
        // page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
    	// The first load starts here, before the refresh and click listeners are attached.
    	getGridviewItem();
    	
    	  gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
  			
  			@Override
  			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
  				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
  						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
  				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
  				// An offset of 0 also makes NesgoodsTask clear the Goods table before it saves the
  				// fresh page.
  				start=0;
  				getdata_flag=false;
  				getGridviewItem();
  			}

  			@Override
  			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
  				// Do work to refresh the list here.
  				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
  						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
  				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
  				// Moves to the next page, for example from 10 to 20. Rows already cached are kept,
  				// so the grid grows to include every page fetched so far.
  				start=start+COUNT;
  				getdata_flag=false;
  				getGridviewItem();
  			}

  		});
    	  
    	 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           		// The position indexes goodsArray directly, which is the same list the adapter
           		// draws from.
           		Goods orderinfo=goodsArray.get(position);
           		startImagePagerActivity(orderinfo.barCode);
             }
         });
    
    }
    /**
     * Offline, this fills the grid synchronously from the cache and ends the pull right here.
     * Online, it only starts an async chain, and that chain ends the pull itself in onPostExecute.
     */
    public void getGridviewItem(){
		boolean bs= Tools.isNetworkConnected(getActivity());
		
    	if (!bs) {
    		String firmId = BaseAcvtivity.baseactivity.getStringPF("firmId");
			StringBuffer str_bf = new StringBuffer();
			// Builds the where clause firmId='<stored id>' for findAllByWhere, and the rows come
			// back newest first by date.
			str_bf.append("firmId").append("=").append("'" + firmId + "'");
			List<Goods> goods_info = BaseAcvtivity.baseactivity.getBaseDb().findAllByWhere(Goods.class, str_bf.toString(),"date desc");
			goodsArray.clear();
			goodsArray.addAll(goods_info);
		
			// When the cache is empty, the message layout is shown in place of the grid.
			if (goodsArray.size() <= 0) {
				gridView.setVisibility(View.GONE);
				isNetWork_false.setVisibility(View.VISIBLE);
				errorText.setText("该厂商暂无商品信息");
			} else {
				gridView.setVisibility(View.VISIBLE);
			}

			// The adapter is created once and reused. Later loads only notify it, because it reads
			// goodsArray live.
			if (mAdapter == null) {
				mAdapter = new ImageAdapter();
				gridView.setAdapter(mAdapter);
				
			} else {
				mAdapter.notifyDataSetChanged();
			}
				if(getdata_flag){
	    			Dilog.closeDilog(true,false);
	    		}
			gridView.onRefreshComplete();
		} else {
        	String company=BaseAcvtivity.baseactivity.getStringPF("company");
        	if(getdata_flag){
    			Dilog.showDilog(getActivity());
    		}
        	// A non-empty "company" preference skips the firm lookup and queries goods straight
        	// away.
        	if( company!=null && company.length()>0){
        		 new NesgoodsTask().execute();
        	}else{
        		  new myAuthorityTask().execute();	
        	}
           
		}
    }
    /**
     * Sends cmd myAuthority with the user's phone, Base64-encoded, and uses the reply that
     * sendPost returns directly, which is why it is called from doInBackground. It returns the
     * decoded data string when success is true, and null on a false flag or any exception.
     */
    public String myAuthority(){
    	String s=null;
    	try {
    		JSONObject data_json=new JSONObject();
			data_json.put("phone", BaseAcvtivity.baseactivity.getLoginUser().getPhone());
			JSONObject result_json=new JSONObject();
			result_json.put("cmd", "myAuthority");
			result_json.put("data", data_json);
			
		 String result = HttpRequest.sendPost(GlobalVariable.URL,Base64Coder.encodedSafe(result_json.toString()), 
				 new AjaxCallbackImpl<Object>(null, "查询授权厂家失败") {
	                @Override
	                public void onFailure(Throwable t, int errorNo, String strMsg) {
	                    super.onFailure(t, errorNo, strMsg);
	                    BaseAcvtivity.baseactivity.sendCommMessage("网络不给力");
	                }
	            });
		 JSONObject jst=new JSONObject(result);
			Boolean b=jst.getBoolean("success");
			if(b){
				s=Base64Coder.decode(jst.getString("data"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
    	return s;
    }
    /**
     * Wraps the given firm's firmId in a one-element firmIds array and sends cmd attentionFirm
     * with the phone. Unlike myAuthority, it returns the raw reply without decoding it, or null if
     * building or sending throws.
     */
    public String attentionFirm(String firm){
    	String s=null;
    	try {
    		JSONArray firmInfo_array=new JSONArray();
    		JSONObject firm_json=new JSONObject(firm);
    		firmInfo_array.put(firm_json.getString("firmId"));
    		JSONObject data_json=new JSONObject();
    		data_json.put("phone", BaseAcvtivity.baseactivity.getLoginUser().getPhone());
    		data_json.put("firmIds", firmInfo_array);
    		JSONObject result_json=new JSONObject();
    		result_json.put("cmd", "attentionFirm");
    		result_json.put("data", data_json);
			
		 String result = HttpRequest.sendPost(GlobalVariable.URL,Base64Coder.encodedSafe(result_json.toString()), 
				 new AjaxCallbackImpl<Object>() {
	                @Override
	                public void onFailure(Throwable t, int errorNo, String strMsg) {
	                    super.onFailure(t, errorNo, strMsg);
	                    BaseAcvtivity.baseactivity.sendCommMessage("网络不给力");
	                }
	            });
		 
		 s=result;

		} catch (Exception e) {
			e.printStackTrace();
		}
    	return s;
    }
    
    /**
     * Fetches the authorized firm list and starts attentionFirmTask for the chosen firm.
     */
    private class myAuthorityTask extends AsyncTask<String, Integer, String> {
    	/**
    	 * Set when any firm has receiveGoods equal to 1. If no firm does, the first firm in the
    	 * list is used instead.
    	 */
    	boolean ab=false;
        @Override
        protected String doInBackground(String... arg0) {
        	return myAuthority();
        }

        @Override
        protected void onPostExecute(String datas) {

     	   try {
     		  
     	        if(datas!=null && datas.length()>0){
     			    JSONArray data_aray=new JSONArray(datas);
     			    for(int i=0;i<data_aray.length();i++){
     			    	JSONObject firm=data_aray.getJSONObject(i);
     			    	int receiveGoods=firm.getInt("receiveGoods");
     			    	// Every matching firm stores its firmId and starts its own
     			    	// attentionFirmTask. With several matches, the last match's id is the one
     			    	// left in the preference.
     			    	if ( receiveGoods == 1) {
     			    		ab=true;
     		 				BaseAcvtivity.baseactivity.setStringPF("firmId", firm.getString("firmId"));
     		 				new attentionFirmTask().execute(firm.toString());
     		 			}
     			    }
     			    if(!ab){
     			    	// With an empty array, getJSONObject(0) throws JSONException, which lands
     			    	// in the catch below and ends the load.
     			    	BaseAcvtivity.baseactivity.setStringPF("firmId", data_aray.getJSONObject(0).getString("firmId"));
	 				   new attentionFirmTask().execute(data_aray.getJSONObject(0).toString());
     				
     			    }
     			 
     		   }else{
     			  // A null or empty authority list ends the chain here, so the dialog and the
     			  // pull are closed.
     			  if(getdata_flag){
 	    			Dilog.closeDilog(true,false);
 	    		}
     			  gridView.onRefreshComplete();
     		   }
		} catch (JSONException e) {
			e.printStackTrace();
			Dilog.closeDilog(true,false);
			gridView.onRefreshComplete();
		}
    		 
        }
    }
    /**
     * Follows the chosen firm and moves on to NesgoodsTask only on a success reply; NesgoodsTask
     * then takes over closing the dialog.
     */
    private class attentionFirmTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
        	return attentionFirm(arg0[0]);
        }

        @Override
        protected void onPostExecute(String datas) {

     	   try {
     		      JSONObject jst=new JSONObject(datas);
     			  Boolean b=jst.getBoolean("success");
     			  if(b){
     				  new NesgoodsTask().execute();
     				  return;
     			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a false success flag or on any exception, including one from a null reply, so
		// the chain stops here.
		Dilog.closeDilog(true,false);
		gridView.onRefreshComplete();
    		 
        }
    }
	/**
	 * Fetches one page of goods, caches it, and redraws the grid from the cache.
	 */
	private class NesgoodsTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			return queryNewGoods();
		}

		@Override
		protected void onPostExecute(String datas) {
			// When the first page (offset 0) comes back non-null, every cached Goods row, for all
			// firms, is deleted before saving. A null reply leaves the old cache in place so it
			// can still be shown.
			if (start == 0 && datas != null) {
				List<Goods> goods_entity = BaseAcvtivity.baseactivity.getBaseDb().findAll(Goods.class);
				for (int i = 0; i < goods_entity.size(); i++) {
					BaseAcvtivity.baseactivity.getBaseDb().delete(goods_entity.get(i));
				}
			}
			try {
				// An empty string or "{}" means no page was returned, and the grid then falls back
				// to whatever is already cached.
				if (datas != null && datas.length() != 0&!datas.equals("{}")) {
					JSONArray datas_array = new JSONArray(datas);
					goodsArray.clear();
					goodsArray.addAll(Goods.getBeanListByJSON(datas_array));
					for(int i=0;i<goodsArray.size();i++){
						Goods goodsinfo=goodsArray.get(i);
						BaseAcvtivity.baseactivity.getBaseDb().save(goodsinfo);
					}
					
                       // The firm of the first returned item becomes the stored firmId, which the
                       // cache query below uses.
                       if(datas_array.length()>0){
                        	String firmid=goodsArray.get(0).getFirmId();
                        	BaseAcvtivity.baseactivity.setStringPF("firmId", firmid);	
                        }
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The grid is rebuilt from the database rather than from the parsed page. For example,
			// after pages at offsets 0 and 10, it shows the rows from both pages for the firm.
			String firmId = BaseAcvtivity.baseactivity.getStringPF("firmId");
			StringBuffer str_bf = new StringBuffer();
			str_bf.append("firmId").append("=").append("'" + firmId + "'");
			List<Goods> goods_info = BaseAcvtivity.baseactivity.getBaseDb().findAllByWhere(Goods.class, str_bf.toString(),"date desc");
			goodsArray.clear();
			goodsArray.addAll(goods_info);
		
			if (goodsArray.size() <= 0) {
				gridView.setVisibility(View.GONE);
				isNetWork_false.setVisibility(View.VISIBLE);
				errorText.setText("该厂商暂无商品信息");
			} else {
				gridView.setVisibility(View.VISIBLE);
			}

			if (mAdapter == null) {
				mAdapter = new ImageAdapter();
				gridView.setAdapter(mAdapter);
				
			} else {
				mAdapter.notifyDataSetChanged();
			}
				if(getdata_flag){
	    			Dilog.closeDilog(true,false);
	    		}
			gridView.onRefreshComplete();
			
		}
	}
	
	/**
	 * Requests COUNT items starting at offset start, both sent as strings; the second page, for
	 * example, sends startItem "10" and item "10". It returns the Base64-decoded data on success.
	 * On a false flag it shows the server's message and returns null, and it also returns null
	 * after any exception.
	 */
	public String queryNewGoods() {
		String s = null;
		try {
			JSONObject data_json = new JSONObject();
			
			data_json.put("id", BaseAcvtivity.baseactivity.getLoginUser().getUserid());
			data_json.put("phone", BaseAcvtivity.baseactivity.getLoginUser().getPhone());
			data_json.put("startItem", String.valueOf(start));
			data_json.put("item", String.valueOf(COUNT));
            
			JSONObject cmd_json = new JSONObject();
			
			cmd_json.put("cmd", "queryNewGoods");
			cmd_json.put("data", data_json);
			
			String result = HttpRequest.sendPost(GlobalVariable.URL,
					Base64Coder.encodedSafe(cmd_json.toString()), new AjaxCallbackImpl<Object>(null,"获取新商品信息失败") {
		                @Override
		                public void onFailure(Throwable t, int errorNo, String strMsg) {
		                    super.onFailure(t, errorNo, strMsg);
		                    BaseAcvtivity.baseactivity.sendCommMessage("网络不给力");
		                }
		            });
			JSONObject jst = new JSONObject(result);
			Boolean b = jst.getBoolean("success");
			if (b) {
				s = Base64Coder.decode(jst.getString("data"));

			} else {
				BaseAcvtivity.baseactivity.sendCommMessage(jst.getString("message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
    
    /**
     * The header labels (true, false) and footer labels (false, true) are set separately, so
     * pull-down and pull-up show different text.
     */
    private void initIndicator() {
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新");
		startLabels.setReleaseLabel("松开刷新");

		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新.");
		endLabels.setRefreshingLabel("正在刷新");
		endLabels.setReleaseLabel("松开刷新");

	}
    
    /**
     * Passes the barCode, plus the app's current latitude and longitude, to the detail screen.
     */
    private void startImagePagerActivity(String barCode) {
    	Intent intent = new Intent(getActivity(), NewgoodsDetailActivity.class);
    	intent.putExtra("barCode", barCode);
    	intent.putExtra("latitude", BaseAcvtivity.baseactivity.getApp().getLatitude());
		intent.putExtra("longitude", BaseAcvtivity.baseactivity.getApp().getLongitude());
		startActivity(intent);
    }
    
    /**
     * Reads goodsArray live, so callers only need to call notifyDataSetChanged after changing the
     * list.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodsArray.size();
        }

        @Override
        public Goods getItem(int position) {
            return goodsArray.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        class ViewHolder {
        	ImageView ItemImage;  
    		TextView ItemText,ItemText2;
			/**
			 * The holder stores itself as the view's tag, and getView reads it back for recycled
			 * views.
			 */
			public ViewHolder(View view){
				ItemImage=(ImageView) view.findViewById(R.id.ItemImage);
				ItemText=(TextView) view.findViewById(R.id.ItemText);
				ItemText2=(TextView) view.findViewById(R.id.ItemText2);
				view.setTag(this);
			}
    
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only new rows are inflated and relaid; recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
            	convertView= View.inflate(getActivity(), R.layout.activity_goods_item, null);
            	RelayoutTool.relayoutViewHierarchy(convertView);
            	new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            Goods orderinfo = getItem(position);
            imageLoader.displayImage(orderinfo.photoPath, holder.ItemImage);
    		holder.ItemText.setText(orderinfo.name);
    		// The price is shown with a yen sign prefix, so 12.5 becomes ￥12.5.
    		holder.ItemText2.setText("￥"+orderinfo.price);
            return convertView;
        }
       
    }
}
