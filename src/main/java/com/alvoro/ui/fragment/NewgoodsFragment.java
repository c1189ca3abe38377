/*
 * Shows a firm's goods in a pull-to-refresh grid, filling it from the server when online and from
 * the local Goods table when not. onCreateView keeps one root view across recreations and calls
 * lazyLoad, which fetches only once the view exists and the page is visible, then wires the pull
 * and click listeners. Online, a set company preference leads straight to NesgoodsTask; otherwise
 * myAuthorityTask picks a firm and attentionFirmTask posts it, then starts NesgoodsTask.
 * NesgoodsTask writes the page into the database and redraws the grid from the rows of the stored
 * firmId, so pages accumulate across pulls. The start offset, the getdata_flag dialog switch and
 * the isCheck preference are shared by all these steps.
 */
package com.alvoro.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.alvoro.R;
import com.alvoro.adapter.ImageAdapter;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.Goods;
import com.alvoro.net.OkHttpUtil;
import com.alvoro.ui.activity.newgoods.NewgoodsDetailActivity;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every step reads preferences, the database, the login user and messages through the static
 * BaseAcvtivity.baseactivity, so that instance must be set before any load runs.
 */
public class NewgoodsFragment extends MainPageChildFragment {

    /**
     * True from onCreate until the first visible lazyLoad; because the instance is retained, it
     * survives view recreation.
     */
    private boolean isFirstStart;
    private PullToRefreshGridView gridView;
    /**
     * Backs the adapter directly, so it is cleared and refilled in place rather than replaced; the
     * adapter and the click handler index into this same list.
     */
    private ArrayList<Goods> goodsArray = new ArrayList();
    TextView errorText;
    LinearLayout isNetWork_false;
    /**
     * Row offset sent as startItem: reset to 0 on pull-down and advanced by COUNT on each pull-up,
     * e.g. 0, 10, 20.
     */
    private int start = 0;
    private int COUNT = 10;
    private ImageAdapter mAdapter;
    /**
     * Starts true so the first load shows and closes the progress dialog; each pull sets it false
     * and nothing here sets it back, so later loads show only the pull indicator.
     */
    boolean getdata_flag = true;
    private View mRootView;
    /**
     * Set once the root view is inflated; lazyLoad does nothing before that.
     */
    private boolean isPrepared = false;
    private String TAG = "NewgoodsFragment";
    /**
     * 缓存图像类
     */
    protected ImageLoader imageLoader;
    /**
     * 配置图像加载及显示选项
     */
    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps goodsArray, start, mAdapter and mRootView across
        // configuration changes, which the view reuse below depends on.
        setRetainInstance(true);
        isFirstStart = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained root view may still be attached to the previous container, and adding a view
        // that already has a parent throws, so it is detached first.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.activity_newgoods, container, false);
        }
        RelayoutTool.relayoutViewHierarchy(mRootView);
        isPrepared = true;
        initUI(mRootView);
        // Loading here covers a page that is already visible when its view is created; lazyLoad
        // itself checks visibility.
        lazyLoad();
        return mRootView;
    }

    public void initUI(View view) {
        isNetWork_false = (LinearLayout) view.findViewById(R.id.isNetWork_false);
        errorText = (TextView) view.findViewById(R.id.errorText);
        gridView = (PullToRefreshGridView) view.findViewById(R.id.goodsgridview);
        // The grid stays hidden until goods are loaded; a view made again shows the goods already held.
        gridView.setVisibility(goodsArray.isEmpty() ? View.GONE : View.VISIBLE);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);//上拉和下拉都可刷新
    }

    /**
     * Offline this finishes synchronously, showing cached rows for the stored firmId; online it
     * only starts a task, and the grid is updated later in that task's onPostExecute.
     */
    public void getGridviewItem() {
        boolean isConnected = Tools.isNetworkConnected(getActivity());
        if (!isConnected) {
            String firmId = BaseAcvtivity.baseactivity.getStringPF("firmId");
            StringBuffer str_bf = new StringBuffer();
            // Builds the clause firmId='...' with single quotes doubled so an id containing a
            // quote stays inside the literal; a missing id becomes the text 'null'.
            str_bf.append("firmId").append("=").append("'" + String.valueOf(firmId).replace("'", "''") + "'");
            List<Goods> goods_info = BaseAcvtivity.baseactivity.getBaseDb().findAllByWhere(Goods.class, str_bf.toString(), "date desc");
            goodsArray.clear();
            goodsArray.addAll(goods_info);
            if (goodsArray.size() <= 0) {
                gridView.setVisibility(View.GONE);
                isNetWork_false.setVisibility(View.VISIBLE);
                errorText.setText("该厂商暂无商品信息");
            } else {
                if (gridView == null) {
                }
                gridView.setVisibility(View.VISIBLE);
                isNetWork_false.setVisibility(View.GONE);
            }
            // The adapter is created once over goodsArray; later loads only notify it because the
            // list is mutated in place.
            if (mAdapter == null) {
                mAdapter = new ImageAdapter(getActivity(), gridView, goodsArray);
                gridView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // Closes the progress dialog only while getdata_flag is still true, matching the
            // online branch that opens it under the same condition.
            if (getdata_flag) {
                Dilog.closeDilog(true, false);
            }
            // Stops the pull indicator of the gesture that started this call, if any.
            gridView.onRefreshComplete();
        } else {
            String company = BaseAcvtivity.baseactivity.getStringPF("company");
            if (getdata_flag) {
                Dilog.showDilog(getActivity());
            }
            //请求网络
            if (company != null && company.length() > 0) {
                // 接货商
                new NesgoodsTask().execute();
            } else {
                //其他角色
                new myAuthorityTask().execute();
            }
        }
    }

    // 得到授权列表
    public String myAuthority() {
        // Sends cmd myAuthority with the user's phone, encoded by Base64Coder.encodedSafe, and
        // returns the decoded data text on success, or null on failure, an unsuccessful reply or
        // any exception; it runs in myAuthorityTask's background step.
        JSONObject data_json = new JSONObject();
        try {
            data_json.put("phone", BaseAcvtivity.baseactivity.getLoginUser().getPhone());
            JSONObject result_json = new JSONObject();
            result_json.put("cmd", "myAuthority");
            result_json.put("data", data_json);
            RequestBody body = RequestBody.create(GlobalVariable.JSON, Base64Coder.encodedSafe(result_json.toString()));
            String result = OkHttpUtil.sendPost(GlobalVariable.URL, body);
            // The string zheyangerror is treated as the transport failure result and reported to
            // the user as a poor network.
            if (!"zheyangerror".equals(result)) {
                JSONObject jst = new JSONObject(result);
                Boolean b = jst.getBoolean("success");
                if (b) {
                    return Base64Coder.decode(jst.getString("data"));
                }
            } else {
                BaseAcvtivity.baseactivity.sendCommMessage("网络不给力");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 关注
    public String attentionFirm(String firm) {
        // Takes one firm entry as JSON text, sends its firmId in a one-element firmIds array with
        // the user's phone, and returns the raw reply for attentionFirmTask to parse; null means a
        // transport failure or unparsable input.
        String result = null;
        try {
            JSONArray firmInfo_array = new JSONArray();
            JSONObject firm_json = new JSONObject(firm);
            firmInfo_array.put(firm_json.getString("firmId"));
            JSONObject data_json = new JSONObject();
            data_json.put("phone", BaseAcvtivity.baseactivity.getLoginUser().getPhone());
            data_json.put("firmIds", firmInfo_array);
            JSONObject result_json = new JSONObject();
            result_json.put("cmd", "attentionFirm");
            result_json.put("data", data_json);
            RequestBody body = RequestBody.create(GlobalVariable.JSON, Base64Coder.encodedSafe(result_json.toString()));
            result = OkHttpUtil.sendPost(GlobalVariable.URL, body);
            if ("zheyangerror".equals(result)) {
                Dilog.closeDilog(true, false);
                BaseAcvtivity.baseactivity.sendCommMessage("网络不给力");
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    private void initIndicator() {
        // getLoadingLayoutProxy(true, false) addresses only the pull-down header and (false, true)
        // only the pull-up footer, so each end gets its own labels.
        ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新.");
        endLabels.setRefreshingLabel("正在刷新");
        endLabels.setReleaseLabel("松开刷新");
    }

    /**
     * Requests one page of COUNT items from start and returns the decoded data text, or null after
     * reporting the server's message or a network failure.
     */
    private String queryNewGoods() {
        try {
            JSONObject data_json = new JSONObject();
            data_json.put("id", BaseAcvtivity.baseactivity.getLoginUser().getUserid());
            data_json.put("phone", BaseAcvtivity.baseactivity.getLoginUser().getPhone());
            // When isCheck is set the request is forced to item 0 and start is reset, so
            // NesgoodsTask also treats the reply as a first page.
            if (BaseAcvtivity.baseactivity.getBooleanPF("isCheck")) {
                data_json.put("startItem", String.valueOf(0));
                data_json.put("item", String.valueOf(COUNT));
                start = 0;
            } else {
                data_json.put("startItem", String.valueOf(start));
                data_json.put("item", String.valueOf(COUNT));
            }
            JSONObject cmd_json = new JSONObject();
            cmd_json.put("cmd", "queryNewGoods");
            cmd_json.put("data", data_json);
            RequestBody body = RequestBody.create(GlobalVariable.JSON, Base64Coder.encodedSafe(cmd_json.toString()));
            String result = OkHttpUtil.sendPost(GlobalVariable.URL, body);
            if (!"zheyangerror".equals(result)) {
                JSONObject jst = new JSONObject(result);
                Boolean b = jst.getBoolean("success");
                if (b) {
                    return Base64Coder.decode(jst.getString("data"));
                }
                // Reached only when success is false; the server's message is shown to the user.
                BaseAcvtivity.baseactivity.sendCommMessage(jst.getString("message"));
            } else {
                BaseAcvtivity.baseactivity.sendCommMessage("网络不给力");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 跳转到商品详情页
     */
    private void startImagePagerActivity(String barCode) {
        // Passes the tapped item's barCode plus the app's current latitude and longitude to the
        // detail screen.
        Intent intent = new Intent(getActivity(), NewgoodsDetailActivity.class);
        intent.putExtra("barCode", barCode);
        intent.putExtra("latitude", BaseAcvtivity.baseactivity.getApp().getLatitude());
        intent.putExtra("longitude", BaseAcvtivity.baseactivity.getApp().getLongitude());
        startActivity(intent);
    }

    @Override
    protected void lazyLoad() {
        // Skips loading until the view exists and the page is the one the user sees.
        if (!isPrepared || !getUserVisibleHint()) {
            return;
        }
        // Data is fetched on the first visible load and while the page is still empty; later loads
        // come from pulls or from onResume.
        if (isFirstStart || goodsArray.isEmpty()) {
            getGridviewItem();
        }
        // Cleared after the first visible load, so returning to the page does not refetch a list
        // that already has goods.
        isFirstStart = false;
        // Labels and listeners are set on every visible lazyLoad; each call replaces the previous
        // listeners.
        initIndicator();
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = setLabelName();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts paging at item 0, so NesgoodsTask clears the stored goods
                // before saving the new first page.
                start = 0;
                BaseAcvtivity.baseactivity.setBooleanPF("isCheck", false);
                getdata_flag = false;
                getGridviewItem();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = setLabelName();
                int size = goodsArray.size();
                // Compares the size saved by the previous pull-up with the size now; if the list
                // did not grow, no more rows arrived and the footer shows no more data. E.g. 20
                // was saved last time and the list still holds 20, so the labels are blanked.
                if (BaseAcvtivity.baseactivity.getStringPF("LastGoodsArray") != null && BaseAcvtivity.baseactivity.getStringPF("LastGoodsArray").equals("" + size)) {
                    ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
                    endLabels.setPullLabel("");// 刚下拉时，显示的提示
                    endLabels.setRefreshingLabel("");// 刷新时
                    endLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("没有更多数据了");
                } else {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                }
                // Records the size before this fetch so the next pull-up can tell whether it grew.
                BaseAcvtivity.baseactivity.setStringPF("LastGoodsArray", "" + size);
                BaseAcvtivity.baseactivity.setBooleanPF("isCheck", false);
                // Moves to the next page, e.g. 10 to 20; the new rows are added to the database
                // and the grid reloads all rows of the firm.
                start = start + COUNT;
                getdata_flag = false;
                getGridviewItem();
            }
        });
        // 项目点击监听器
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes goodsArray directly because the adapter is built on that same
                // list.
                Goods orderinfo = goodsArray.get(position);
                startImagePagerActivity(orderinfo.barCode);
            }
        });
    }

    private String setLabelName() {
        // Formats the current time with abbreviated date and time for the last-updated label.
        return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing isCheck on stop means onResume reloads only if the flag was set again in the
        // meantime.
        if (BaseAcvtivity.baseactivity.getBooleanPF("isCheck")) {
            BaseAcvtivity.baseactivity.setBooleanPF("isCheck", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isCheck requests a reload from item 0; queryNewGoods and NesgoodsTask read the same flag
        // to reset paging and clear the table.
        if (BaseAcvtivity.baseactivity.getBooleanPF("isCheck")) {
            getGridviewItem();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fetches a page off the main thread, then on the main thread syncs the local Goods table and
     * redraws the grid from it.
     */
    private class NesgoodsTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... arg0) {
            return queryNewGoods();
        }

        protected void onPostExecute(String datas) {
            // The table is emptied for a first page that returned data or for any isCheck reload;
            // a failed first page keeps the cached rows so they can still be shown.
            if ((start == 0 && datas != null) || BaseAcvtivity.baseactivity.getBooleanPF("isCheck")) {
                List<Goods> goods_entity = BaseAcvtivity.baseactivity.getBaseDb().findAll(Goods.class);
                for (int i = 0; i < goods_entity.size(); i++) {
                    BaseAcvtivity.baseactivity.getBaseDb().delete(goods_entity.get(i));
                }
            }
            try {
                // An empty reply or {} leaves the database unchanged; only a JSON array is parsed
                // into goods.
                if (datas != null && datas.length() != 0 && !datas.equals("{}")) {
                    JSONArray datas_array = new JSONArray(datas);
                    goodsArray.clear();
                    goodsArray.addAll(Goods.getBeanListByJSON(datas_array));
                    // Between the three checks every parsed item is saved, whichever values start
                    // and isCheck have.
                    for (int i = 0; i < goodsArray.size(); i++) {
                        Goods goodsinfo = goodsArray.get(i);
                        if (start == 0 && datas != null && !BaseAcvtivity.baseactivity.getBooleanPF("isCheck")) {
                            BaseAcvtivity.baseactivity.getBaseDb().save(goodsinfo);
                        }
                        if (start > 0 && datas != null) {
                            BaseAcvtivity.baseactivity.getBaseDb().save(goodsinfo);
                        }
                        if (BaseAcvtivity.baseactivity.getBooleanPF("isCheck")) {
                            BaseAcvtivity.baseactivity.getBaseDb().save(goodsinfo);
                        }
                    }
                    // The firm of the first returned item becomes the stored firmId that the
                    // reload below filters by.
                    if (datas_array.length() > 0) {
                        String firmid = goodsArray.get(0).getFirmId();
                        BaseAcvtivity.baseactivity.setStringPF("firmId", firmid);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The grid shows the database rows of the stored firm, newest date first, not only the
            // page just fetched; e.g. after pages at 0 and 10 it holds up to 20 rows.
            String firmId = BaseAcvtivity.baseactivity.getStringPF("firmId");
            StringBuffer str_bf = new StringBuffer();
            str_bf.append("firmId").append("=").append("'" + String.valueOf(firmId).replace("'", "''") + "'");
            List<Goods> goods_info = BaseAcvtivity.baseactivity.getBaseDb().findAllByWhere(Goods.class, str_bf.toString(), "date desc");
            goodsArray.clear();
            goodsArray.addAll(goods_info);
            if (goodsArray.size() <= 0) {
                gridView.setVisibility(View.GONE);
                isNetWork_false.setVisibility(View.VISIBLE);
                errorText.setText("该厂商暂无商品信息");
            } else {
                gridView.setVisibility(View.VISIBLE);
                isNetWork_false.setVisibility(View.GONE);
            }
            if (mAdapter == null) {
                mAdapter = new ImageAdapter(getActivity(), gridView, goodsArray);
                gridView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            if (getdata_flag) {
                Dilog.closeDilog(true, false);
            }
            Log.d(TAG, "" + goodsArray.size());
            gridView.onRefreshComplete();
        }
    }

    /**
     * Posts the chosen firm; a successful reply chains into NesgoodsTask, which then closes the
     * dialog and finishes the refresh, and any other outcome does both here.
     */
    private class attentionFirmTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... arg0) {
            return attentionFirm(arg0[0]);
        }

        protected void onPostExecute(String datas) {
            if (datas != null) {
                try {
                    JSONObject jst = new JSONObject(datas);
                    Boolean b = jst.getBoolean("success");
                    if (b) {
                        new NesgoodsTask().execute();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Dilog.closeDilog(true, false);
            gridView.onRefreshComplete();
        }
    }

    /**
     * Chooses the firm for users without a company: every entry with receiveGoods 1 is stored and
     * posted, so with several matches the last one stays in firmId; with none, the first entry is
     * used.
     */
    private class myAuthorityTask extends AsyncTask<String, Integer, String> {
        /**
         * Records whether any entry had receiveGoods 1; each task starts with it false.
         */
        boolean ab = false;

        protected String doInBackground(String... arg0) {
            return myAuthority();
        }

        protected void onPostExecute(String datas) {
            try {
                // A null or empty reply means myAuthority failed, so the dialog and pull indicator
                // are released without loading.
                if (datas != null && datas.length() > 0) {
                    JSONArray data_aray = new JSONArray(datas);
                    for (int i = 0; i < data_aray.length(); i++) {
                        JSONObject firm = data_aray.getJSONObject(i);
                        int receiveGoods = firm.getInt("receiveGoods");
                        if (receiveGoods == 1) {
                            ab = true;
                            BaseAcvtivity.baseactivity.setStringPF("firmId", firm.getString("firmId"));
                            new attentionFirmTask().execute(firm.toString());
                        }
                    }
                    if (!ab) {
                        // An empty array makes getJSONObject(0) throw, which lands in the catch
                        // that closes the dialog and the indicator.
                        BaseAcvtivity.baseactivity.setStringPF("firmId", data_aray.getJSONObject(0).getString("firmId"));
                        new attentionFirmTask().execute(data_aray.getJSONObject(0).toString());
                    }
                } else {
                    if (getdata_flag) {
                        Dilog.closeDilog(true, false);
                    }
                    gridView.onRefreshComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Dilog.closeDilog(true, false);
                gridView.onRefreshComplete();
            }
        }
    }

    /**
     * Returns the retained root view, which is null before the first onCreateView.
     */
    @Override
    public View getRootView() {
        return mRootView;
    }
}
