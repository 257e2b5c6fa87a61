/*
 * Row holder that inflates the row layout once and stores itself as the row view's tag, so a
 * recycled row leads back to it. It also caches child views by id, so each findViewById runs only
 * once per row.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
	
	private View convertView;
	private SparseArray<View> views;
	private String tag;
	
	
    private ViewHolder(Context context,  ViewGroup parent, int layoutId, int position){
		this.views = new SparseArray<View>();
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		this.convertView.setTag(this);
	}
	
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position)
	{
		
	    if(convertView == null)
	    {
			return new ViewHolder(context, parent, layoutId, position);
		}
		else
		{
			// Assumes every recycled row came from this class, so its tag is a ViewHolder; any
			// other tag would fail the cast.
			ViewHolder holder = (ViewHolder)convertView.getTag();
			return holder;
		}
	}
	
	public String getTag() {
		return this.tag;
	}

	public <T extends View> T findView(int viewId)
	{
		View view = views.get(viewId);
		if (view == null)
		{
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		
		return (T)view;
	}
	
	public View getConvertView()
	{
		return convertView;
	}
	
	public void setTag (String tag) {
		this.tag = tag;
	}

}
