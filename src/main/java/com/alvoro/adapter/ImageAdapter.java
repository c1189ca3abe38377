/*
 * Supplies one grid cell per Goods in the list it holds. getView either reuses a recycled cell or
 * inflates and relayouts a new one and tags it with a ViewHolder. It then fills the picture
 * through the shared ImageLoader and sets the name and price text.
 */
package com.alvoro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.alvoro.R;
import com.alvoro.model.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The new-goods grid: picture, name and price of each goods item. It reads the caller's list, so
 * every change to that list must be followed by notifyDataSetChanged.
 */
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Goods> goodsArray;
    /**
     * This is the ImageLoader singleton, which BaseApplication.onCreate initialises; that must
     * happen before getView calls displayImage.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageAdapter(Context context, PullToRefreshGridView gridView, ArrayList<Goods> goodsArray) {
        this.context = context;
        this.goodsArray = goodsArray;
    }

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
        // The id is the position, so ids move when items are removed or reordered.
        return position;
    }

    /**
     * Caches the cell's three child views. The constructor stores itself as the view's tag, so
     * getView reads it back with getTag instead of searching the hierarchy again.
     */
    static class ViewHolder {
        ImageView ItemImage;
        TextView ItemText, ItemText2;

        ViewHolder(View view) {
            ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
            ItemText = (TextView) view.findViewById(R.id.ItemText);
            ItemText2 = (TextView) view.findViewById(R.id.ItemText2);
            view.setTag(this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated cell needs relayout and a holder; a recycled cell already has
        // both.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_goods_item, null);
            RelayoutTool.relayoutViewHierarchy(convertView);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Goods goods = getItem(position);
        imageLoader.displayImage(goods.photoPath, holder.ItemImage);
        holder.ItemText.setText(goods.name);
        // price is text, so "12.50" shows as "￥12.50".
        holder.ItemText2.setText("￥" + goods.price);
        return convertView;
    }
}
