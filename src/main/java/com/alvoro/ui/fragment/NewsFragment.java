/*
 * Shows the logged-in user's messages in a pull-to-refresh list. Loading starts in lazyLoad once
 * the view exists and is visible, and pulling either way calls geneItems too; geneItems starts
 * NesgoodsInfoTask, whose worker step calls getMessage to post a request carrying the per-user
 * dateTime kept in preferences. Its UI-thread step saves any returned messages to the local
 * database, then refills news_item from that database, newest first, and refreshes AppAdapter.
 * news_item is the list shared by the task and the adapter, and isLoading keeps a second load from
 * starting while one runs.
 */
package com.alvoro.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.News;
import com.alvoro.ui.activity.news.NewsDetailActivity;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends MainPageChildFragment{

    /**
     * Backing list read directly by AppAdapter; it is only replaced in onPostExecute, on the UI
     * thread, which then notifies the adapter.
     */
    private List<News> news_item=new ArrayList<News>();

    /**
     * Created and attached on the first completed load; later loads only call notifyDataSetChanged
     * on it.
     */
    private AppAdapter mAdapter;
    private PullToRefreshListView groupListView;


    /**
     * Page size sent to the server as the "count" field, as a string, e.g. "10".
     */
    private int COUNT=10;
    /**
     * While true, each load shows the blocking dialog and closes it when done; either pull sets it
     * to false for the rest of this fragment's life.
     */
    boolean getdata_flag=true;

    /**
     * isPrepared is set in onCreateView, isFirstStart in onCreate and cleared by the first
     * lazyLoad that passes its visibility check, isLoading from geneItems until onPostExecute.
     */
    private boolean isPrepared=false;
    private boolean isFirstStart=false;
    private boolean isLoading=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart=true;
    }
    /**
     * Kept across view recreation so the inflated layout and its list are reused rather than
     * inflated again.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mRootView==null){
            mRootView=inflater.inflate(R.layout.activity_news,container,false);

        }else{
            // A view can have only one parent, so a cached root still attached to the old
            // container is detached first; returning it attached would make adding it again throw.
            ViewGroup parent=(ViewGroup)mRootView.getParent();
            if(parent!=null){
                parent.removeView(mRootView);
            }
        }
        RelayoutTool.relayoutViewHierarchy(mRootView);
        // isPrepared must be set and initUI must run before lazyLoad and initIndicator, since both
        // use groupListView.
        isPrepared=true;
        initUI(mRootView);
        lazyLoad();
        initIndicator();
        return mRootView;
    }

    protected ImageLoader imageLoader;
    LinearLayout brandnewslist_body_ll,isNetWork_false;
    TextView errorText;

    public void initUI(View view) {

        imageLoader = ImageLoader.getInstance();

        brandnewslist_body_ll=(LinearLayout)view.findViewById(R.id.brandnewslist_body_ll);
        isNetWork_false=(LinearLayout)view.findViewById(R.id.isNetWork_false);

        errorText=(TextView)view.findViewById(R.id.errorText);
        groupListView=(PullToRefreshListView)view.findViewById(R.id.groupListView);
        // Mode.BOTH allows pulling from the top and the bottom; both directions run the same
        // reload.
        groupListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * The dialog is shown only while getdata_flag is still true, so loads after the first pull run
     * without it.
     */
    private void geneItems() {
        if(getdata_flag){
            Dilog.showDilog(getActivity());
        }
        // Set before the task starts so lazyLoad cannot start another load until onPostExecute
        // clears it.
        isLoading=true;
        new NesgoodsInfoTask().execute();
    }

    /**
     * Runs on the task's worker thread and posts synchronously. Sends cmd "getMessage" with the
     * user id, the dateTime stored under the user id followed by "dateTime", and COUNT, all
     * Base64-encoded. Returns the decoded "data" only when "success" is true; otherwise, or on any
     * exception, returns null, which onPostExecute treats as no new messages.
     */
    public String getMessage() {
        String s= null;

                try {
                    String userid = BaseAcvtivity.baseactivity.getLoginUser().getUserid();
                    String dateTime = BaseAcvtivity.baseactivity.getStringPF(userid + "dateTime");
                    JSONObject data_json = new JSONObject();
                    data_json.put("id", BaseAcvtivity.baseactivity.getLoginUser().getUserid());
                    data_json.put("dateTime", dateTime);
                    data_json.put("count",String.valueOf(COUNT));
                    JSONObject result_json = new JSONObject();
                    result_json.put("cmd", "getMessage");
                    result_json.put("data", data_json);
                    String result = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(result_json.toString()), new AjaxCallbackImpl<Object>(null, "获取消息失败") {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            BaseAcvtivity.baseactivity.sendCommMessage("网络不给力");
                        }
                    });

                    JSONObject jst = new JSONObject(result);
                    Boolean b = jst.getBoolean("success");
                    // On success the unread count is reset both in the "news_count" preference and
                    // in GlobalVariable.
                    if (b) {

                        BaseAcvtivity.baseactivity.setIntPF("news_count",0);
                        GlobalVariable.news_count= 0;

                        s= Base64Coder.decode(jst.getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        return s;
    }
    private void initIndicator()
    {

        // 设置下拉刷新文本
        ILoadingLayout startLabels = groupListView.getLoadingLayoutProxy(true, false);
        // getLoadingLayoutProxy(true, false) selects only the header layout, so these labels apply
        // to pulling down alone.
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新");
        startLabels.setReleaseLabel("松开刷新");

        // 设置上拉刷新文本
        ILoadingLayout endLabels = groupListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新.");
        endLabels.setRefreshingLabel("正在刷新");
        endLabels.setReleaseLabel("松开刷新");


    }

    @Override
    protected void lazyLoad() {
        // Loads only once the view exists and the fragment is visible to the user: the first time,
        // and again each time it is shown while it has no messages and no load is running.
        if(!isPrepared||!getUserVisibleHint ()){
            return ;
        }
        // E.g. the first visible show loads because isFirstStart is true; a later show with items
        // loaded skips, and one with an empty list loads again.
        if(!isLoading&&(isFirstStart||news_item.isEmpty())){
            geneItems();
        }
        isFirstStart=false;

        // Both listeners are set again each time lazyLoad gets past its check, each replacing the
        // one before.
        groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getdata_flag = false;
                geneItems();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                getdata_flag = false;
                geneItems();
            }
        });

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(getActivity(), NewsDetailActivity.class);
                    // The item is resolved through the list view's own getItemAtPosition rather
                    // than news_item, so positions are mapped by the list itself; passing News as
                    // an extra requires it to be Serializable or Parcelable.
                    News new_info=(News) parent.getItemAtPosition(position);
                    intent.putExtra("new_info",new_info);
                    startActivity(intent);

            }
        });
    }


    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return news_item.size();
        }

        @Override
        public News getItem(int position) {
            return news_item.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they do not identify a message across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows get their holder back from the tag that the ViewHolder constructor
            // set.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.activity_news_item, null);
                RelayoutTool.relayoutViewHierarchy(convertView);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            News news = getItem(position);
            // Operation "0" is an order row with image and order number, "2" a withdrawal without
            // them; each branch sets the visibility of newinfo_img and news_t4 itself because rows
            // are recycled.
            if (news.operation.equals("0")) {

                holder.money_style.setText("订单信息");
                holder.new_time.setText(news.dateTime);
                holder.newinfo_img.setVisibility(View.VISIBLE);

                imageLoader.displayImage(news.photoPath, holder.newinfo_img);
                holder.news_t1.setText("收款金额  ￥" + news.money);
                holder.news_t2.setText("支付方式  " + news.payType);
                holder.news_t3.setText("商品信息  " + news.goodsInfo);
                holder.news_t4.setVisibility(View.VISIBLE);
                holder.news_t4.setText("订单编号  " + news.orderId);

            } else  if (news.operation.equals("2")){

                holder.money_style.setText("资金提现");
                holder.new_time.setText(news.dateTime);
                holder.newinfo_img.setVisibility(View.GONE);
                holder.news_t1.setText("提现金额  ￥" + news.money);
                holder.news_t2.setText("提现方式  " + news.payType);
                holder.news_t3.setText("提现时间  " + news.dateTime);
                holder.news_t4.setVisibility(View.GONE);

            } else {
                // No details for another kind: a recycled row keeps none of the previous message.
                holder.money_style.setText("");
                holder.new_time.setText(news.dateTime);
                holder.newinfo_img.setVisibility(View.GONE);
                holder.news_t1.setText("");
                holder.news_t2.setText("");
                holder.news_t3.setText("");
                holder.news_t4.setVisibility(View.GONE);
            }
            return convertView;
        }

    }


    class ViewHolder {
        TextView news_t1;
        TextView news_t2;
        TextView news_t3;
        TextView news_t4;
        TextView money_style;
        TextView new_time;
        ImageView newinfo_img;
        /**
         * Finds the row's views once and stores itself as the row's tag, which getView relies on
         * for recycled rows.
         */
        public ViewHolder(View view) {
            newinfo_img=(ImageView)view.findViewById(R.id.newinfo_img);
            news_t1 = (TextView) view.findViewById(R.id.news_t1);
            news_t2 = (TextView) view.findViewById(R.id.news_t2);
            news_t3 = (TextView) view.findViewById(R.id.news_t3);
            news_t4 = (TextView) view.findViewById(R.id.news_t4);
            money_style=(TextView)view.findViewById(R.id.money_style);
            new_time=(TextView)view.findViewById(R.id.new_time);

            view.setTag(this);
        }
    }


    private class NesgoodsInfoTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String datas = getMessage();
            // String.valueOf logs the text "null" when getMessage returned nothing.
            Log.d("NewsFragment",String.valueOf(datas));
            return datas;


        }

        @Override
        protected void onPostExecute(String datas) {
            // Cleared before parsing so a later lazyLoad can start a load even if this one fails.
            isLoading=false;

            if (datas != null && datas.length() != 0) {
                try {
                    JSONArray datas_array = new JSONArray(datas);
                    news_item.clear();
                    news_item.addAll(News.getBeanListByJSON(datas_array));


                    if (news_item.size() > 0) {
                        // The first returned item's dateTime is stored for the next request; it is
                        // overwritten below by the newest stored message.
                        News news_info_first = news_item.get(0);


                        String userid = BaseAcvtivity.baseactivity.getLoginUser().getUserid();

                        BaseAcvtivity.baseactivity.setStringPF(userid + "dateTime", news_info_first.dateTime);

                    }

                    for (int i = 0; i < news_item.size(); i++) {
                        News newsinfo = news_item.get(i);
                        // Each message is stamped with the current user name before saving, so the
                        // per-user query below finds it.
                        newsinfo.username=BaseAcvtivity.baseactivity.getLoginUser().getUserName();
                        BaseAcvtivity.baseactivity.getBaseDb().save(newsinfo);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Reload the full message list of the current user from the local database
            String username = BaseAcvtivity.baseactivity.getLoginUser().getUserName();
            // The where clause is built as text: single quotes in the name are doubled, e.g.
            // O'Neil gives username='O''Neil', and a null name becomes the text null.
            StringBuffer str_bf = new StringBuffer();
            str_bf.append("username")
                    .append("=")
                    .append("'" + String.valueOf(username).replace("'", "''") + "'");
            // The list shown is everything stored for this user, not only what this load returned,
            // ordered by dateTime descending.
            List<News> news_info = BaseAcvtivity.baseactivity.getBaseDb().findAllByWhere(News.class, str_bf.toString(), "dateTime desc");

            news_item.clear();
            news_item.addAll(news_info);
            if (news_item.size() > 0) {
                // The newest stored dateTime becomes the value sent with the next request.
                String datetime = news_item.get(0).dateTime;
                String userid = BaseAcvtivity.baseactivity.getLoginUser().getUserid();
                BaseAcvtivity.baseactivity.setStringPF(userid + "dateTime", datetime);
                brandnewslist_body_ll.setVisibility(View.VISIBLE);
                isNetWork_false.setVisibility(View.GONE);
            } else {

                brandnewslist_body_ll.setVisibility(View.GONE);
                isNetWork_false.setVisibility(View.VISIBLE);
                errorText.setText("您还没有消息哦");

            }


            if(getdata_flag)
            {
                // Closes the dialog only while the flag is true, matching the condition under
                // which geneItems showed it.
                Dilog.closeDilog(true,false);
            }

            // The adapter is attached on the first load, since groupListView has none before that.
            if (mAdapter == null) {
                mAdapter = new AppAdapter();
                groupListView.setAdapter(mAdapter);
            }
            else {
                mAdapter.notifyDataSetChanged();
            }
            // Ends the pull indicator for every load, whether it came from a pull or from
            // lazyLoad.
            groupListView.onRefreshComplete();
        }
    }
}
