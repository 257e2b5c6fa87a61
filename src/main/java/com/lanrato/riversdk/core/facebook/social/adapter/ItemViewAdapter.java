/*
 * Draws a list of ItemViewParams rows, each with an icon, a localized label, a selection marker
 * and an optional red dot. The layout, view ids, drawables, strings and colors are all looked up
 * by name through ResourceUtils on each getView call, because no holder caches the child views.
 * The checked flag picks the background and text colors and shows or hides the selector. The row's
 * view tag is set to the item's own tag.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.ItemViewParams;

import java.util.List;

public class ItemViewAdapter extends BaseAdapter {

    public static final String TAG = "SocialItemListAdapter";

    private Context context;
    private List<ItemViewParams> itemViewParamsList;

    public ItemViewAdapter(Context context, List<ItemViewParams> itemViewParamsList) {
        this.context = context;
        this.itemViewParamsList = itemViewParamsList;
    }

    @Override
    public int getCount() {
        return itemViewParamsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemViewParamsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewParams itemViewParams = itemViewParamsList.get(position);
        // A recycled row is reused as it is, but both branches below set every child state, so
        // nothing from the previous item carries over.
        if (convertView == null) {
            convertView = View.inflate(context, ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"), null);
        }
        FrameLayout flItem = (FrameLayout) convertView.findViewById(ResourceUtils.getResourceId(context, "fl_item"));
        ImageView ivIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "iv_icon"));
        TextView tvText = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));
        ImageView ivSelector = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "iv_item_selector"));
        ImageView ivRedPoint = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));
        ivIcon.setImageResource(ResourceUtils.getDrawableId(context, itemViewParams.getIconName()));
        tvText.setText(ResourceUtils.getString(context, itemViewParams.getTextKey()));
        if (itemViewParams.isChecked()) {
            flItem.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_fl_fb_content_area_bg")));
            tvText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_item_text_checked")));
            ivSelector.setVisibility(View.VISIBLE);
        } else {
            flItem.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_white")));
            tvText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "i1_sdk_fb_social_item_text_normal")));
            // INVISIBLE rather than GONE keeps the space the selector takes in the layout, and the
            // red point below is handled the same way.
            ivSelector.setVisibility(View.INVISIBLE);
        }
        if (itemViewParams.hasRedPoint()) {
            ivRedPoint.setVisibility(View.VISIBLE);
        } else {
            ivRedPoint.setVisibility(View.INVISIBLE);
        }
        // This replaces any tag already on the recycled view, so code that reads row tags gets the
        // item's tag.
        convertView.setTag(itemViewParams.getTag());
        return convertView;
    }

}
