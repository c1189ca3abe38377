/*
 * Caches the seven child views of a recommended-goods row so that MyAdapter binds them without
 * repeated lookups. Building one also stores it as the root view's tag, which is how
 * MyAdapter.getView later retrieves it from recycled rows.
 */
package com.alvoro.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoro.R;

class ViewHolder {
               CheckBox recommend_checkbox ;
               ImageView  recommend_goods_img ;
               TextView  recommend_goods_name ;
               TextView   recommend_goods_money ;
               TextView  recommend_goods_property1 ;
               TextView   recommend_goods_property2 ;
               TextView   recommend_date;
               public ViewHolder(View  v){
                           recommend_checkbox=(CheckBox)v.findViewById(R.id.recommend_checkbox);
                           recommend_goods_img=(ImageView)v.findViewById(R.id.recommend_goods_img);
                           recommend_goods_name=(TextView)v.findViewById(R.id.recommend_goods_name);
                           recommend_goods_money= (TextView)v.findViewById(R.id.recommend_goods_money);
                           recommend_goods_property1=(TextView)v.findViewById(R.id.recommend_goods_property1);
                           recommend_goods_property2=(TextView)v.findViewById(R.id.recommend_goods_property2);
                           recommend_date=(TextView)v.findViewById(R.id.recommend_date);
                           // This must stay in the constructor: MyAdapter never calls setTag
                           // itself, so without it getTag would return null and binding would
                           // fail.
                           v.setTag(this);
               }
}
