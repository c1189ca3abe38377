/*
 * Adapter for the recommended-goods list that binds each Goods row to the
 * activity_my_recommend_item layout. The list passed in is stored by reference, so add and remove
 * change the caller's list, and neither calls notifyDataSetChanged. Row checkbox state and
 * visibility come from static fields on MyRecommendActivity: CheckmapList, keyed by goods id, and
 * isCheck. That activity must set them before rows are drawn. Up to two parameter lines are built
 * from JSON array strings in each item's Param list.
 */
package com.alvoro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.lib.utils.RelayoutTool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvoro.R;
import com.alvoro.model.Goods;
import com.alvoro.model.Param;
import com.alvoro.ui.activity.myset.MyRecommendActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public     class    MyAdapter   extends BaseAdapter {
    private ArrayList<Goods> commend_goods = new ArrayList<Goods>() ;
    private Context context ;
    protected ImageLoader imageLoader;
    public      MyAdapter(Context context,ArrayList<Goods> commend_goods) {
                  this.context = context ;
                  this.commend_goods =commend_goods ;
    }
              private    OnCheckListener callBack ;
              /**
               * Stores the callback and hands the same object back.
               */
              OnCheckListener   setOnClickListener(OnCheckListener callBack){
                     this.callBack=callBack;
                  return callBack ;
             }
    public     void   configCheckMap(boolean bChecked) {

    }
    public        void        remove(int position){
                    commend_goods.remove(position) ;
    }
    /**
     * Scans every item for the largest id and returns 0 for an empty list or when no id is above
     * 0; for example, ids 3, 7, 5 give 7.
     */
    public       int          getMax(){
                   int  max =0 ;
                  for(int  i=0;i<commend_goods.size();i++){
                      if(commend_goods.get(i).getId() > max){
                          max=commend_goods.get(i).getId();
                      }
                 }
                 return  max ;
    }

    public      void           add(Goods   m){
                  // New items go to position 0, shifting the rest down one.
                  commend_goods.add(0,m);
    }
    @Override
    public   int     getCount() {
                  return    commend_goods==null?0:commend_goods.size()  ;
    }

    @Override
    public    Goods        getItem(int position) {
        return commend_goods.get(position);
    }

    @Override
    public     long          getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
                    // Only a freshly inflated row is scaled and given a ViewHolder; the ViewHolder
                    // constructor stores itself as the row's tag, which the getTag below relies on
                    // for both new and recycled rows.
                    if(convertView==null){
                                  convertView=View.inflate(context,R.layout.activity_my_recommend_item,null);
                                  RelayoutTool.relayoutViewHierarchy(convertView);
                                  ViewHolder holder=new ViewHolder(convertView);
                    }
                 ViewHolder holder=(ViewHolder)convertView.getTag();
                Goods  goods_info =getItem(position);
                             // A goods id missing from CheckmapList, or mapped to false, leaves
                             // the box unchecked; every branch sets the state because recycled
                             // rows still carry the previous row's check.
                             if   ( MyRecommendActivity.CheckmapList.containsKey(goods_info.getGoodsId())){
                                         if(MyRecommendActivity.CheckmapList.get(goods_info.getGoodsId())){
                                                 holder.recommend_checkbox.setChecked(true);
                                         }else{
                                                 holder.recommend_checkbox.setChecked(false);
                                         }
                             }else{
                                   holder.recommend_checkbox.setChecked(false);
                             }
                     // The number of params picks the layout: one fills the first property line
                     // and hides the second, two fill both, and any other count hides both.
                     List<Param> param_list = goods_info.Param;
                     int   count  = param_list.size();
                     if(count==1){
                               String  param_value = param_list.get(0).param_value ;
                               JSONArray param_value_array=null;
                        try {
                            // param_value is a JSON array string whose entries are joined with
                            // slashes and no trailing one; for example, param size with ["S","M"]
                            // becomes size:S/M.
                            param_value_array = new JSONArray(param_value);
                            StringBuffer  sb =  new StringBuffer();
                            for(int  i=0 ;i<param_value_array.length();i++){
                                if(i ==param_value_array.length()-1){
                                    sb.append(param_value_array.getString(i));
                                }else{
                                    sb.append(param_value_array.getString(i)+"/");
                                }

                         }
                            String property0 = param_list.get(0).param +":"+ sb ;
                            holder.recommend_goods_property1.setVisibility(View.VISIBLE);
                            holder.recommend_goods_property2.setVisibility(View.INVISIBLE);
                            holder.recommend_goods_property1.setText(property0);

                         }catch (JSONException e) {
                            // A malformed param_value only prints the stack trace; the property
                            // views are left as they were, and the rest of the row is still bound.
                            e.printStackTrace();
                            }
                     }else if(count ==2){
                         try {
                             String   param_value0 = param_list.get(0).param_value ;
                             JSONArray param_value_array0=new JSONArray(param_value0);
                             StringBuffer sb0 =  new StringBuffer();
                            for(int i=0;i<param_value_array0.length();i++){
                                if(i==param_value_array0.length()-1){
                                    sb0.append(param_value_array0.getString(i));
                                }else{
                                    sb0.append(param_value_array0.getString(i)+"/");
                                }

                            }
                             // With two params, the name and values are separated by a spaced
                             // colon, e.g. size : S/M, unlike the single-param case.
                             String property0 = param_list.get(0).param +" : "+  sb0 ;
                             holder.recommend_goods_property1.setVisibility(View.VISIBLE);
                             holder.recommend_goods_property1.setText(property0);

                             // This is parsed in the same try block as the first param, so bad
                             // JSON here leaves property1 already shown but property2 untouched.
                             String   param_value1 = param_list.get(1).param_value ;
                             JSONArray param_value_array1 =new JSONArray(param_value1);
                             StringBuffer  sb1 =  new StringBuffer();
                             for(int i=0;i<param_value_array1.length();i++){
                                 if(i==param_value_array1.length()-1){
                                     sb1.append(param_value_array1.getString(i));
                                 }else{
                                     sb1.append(param_value_array1.getString(i)+"/");
                                 }
                             }
                             String  property1 = param_list.get(1).param +" : " + sb1 ;
                             holder.recommend_goods_property2.setVisibility(View.VISIBLE);
                             holder.recommend_goods_property2.setText(property1);
                         }catch (JSONException e) {
                            e.printStackTrace();
                        }

                     }else{

                         holder.recommend_goods_property1.setVisibility(View.INVISIBLE);
                         holder.recommend_goods_property2.setVisibility(View.INVISIBLE);
                     }
                  // Glide loads the photo asynchronously into the row image, shows ic_error if
                  // loading fails, and caches on disk with DiskCacheStrategy.ALL.
                  Glide.with(context)
                       .load(goods_info.photoPath)
                        .error(R.drawable.ic_error)
                        .fitCenter()
                       .centerCrop()
                       .crossFade()
                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.recommend_goods_img);

                 holder.recommend_goods_name.setText(goods_info.name);
                // The price is shown with the ￥ sign prefixed, so 12.5 shows as ￥12.5.
                holder.recommend_goods_money.setText("￥"+goods_info.price);
                holder.recommend_date.setText(goods_info.date);
       // When MyRecommendActivity.isCheck is false, the checkbox is GONE, so it takes no room in
       // the row rather than leaving a blank.
       if(MyRecommendActivity.isCheck){
          holder.recommend_checkbox.setVisibility(View.VISIBLE);
       }else{
          holder.recommend_checkbox.setVisibility(View.GONE);
       }
               return convertView;
    }

}
