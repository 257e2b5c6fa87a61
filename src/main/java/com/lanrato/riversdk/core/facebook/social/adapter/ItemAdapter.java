/*
 * Base list adapter that holds a list of items and one row layout id, and binds each row through a
 * ViewHolder. getView gets a holder from ViewHolder.get, which reuses the holder stored on a
 * recycled row or inflates a new row. It then calls convert so the subclass can fill that holder's
 * views, and returns the holder's row view.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> datas;
    protected final int itemLayoutId;

    public ItemAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        datas = mDatas;
        this.itemLayoutId = itemLayoutId;
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent)
    {
        return ViewHolder.get(context, convertView, parent, itemLayoutId, position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    public List<T> getDatas(){
        return this.datas;
    }
    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    /**
     * Runs on every getView, for new and recycled rows alike, so an implementation must set every
     * view state it uses.
     */
    public abstract void convert(ViewHolder viewHolder, T item, int position);

    /**
     * 设置数据
     * @param datas
     */
    public void setDatas(List<T> datas){
        // Replacing the list does not redraw anything; call notifyDataSetChanged afterwards.
        this.datas = datas;
    }

}
