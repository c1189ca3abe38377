/*
 * Base list adapter that serves items from a caller-supplied list and leaves row binding to
 * subclasses. getView obtains a row holder from com.alvoro.holder.ViewHolder.get using the fixed
 * item layout id. It passes that holder and the item at that position to the abstract convert,
 * then returns the holder's convert view.
 */
package com.alvoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Used to simplify the use of typical adapter
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    protected LayoutInflater mInflater;
    protected final int itemLayoutId;

    public CommonAdapter(Context context, List<T> mData, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final com.alvoro.holder.ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        convert(viewHolder, (T) getItem(position));
        return viewHolder.getConvertView();

    }

    private com.alvoro.holder.ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return com.alvoro.holder.ViewHolder.get(mContext, convertView, parent, itemLayoutId, position);
    }

    public abstract void convert(com.alvoro.holder.ViewHolder helper, T item);}
