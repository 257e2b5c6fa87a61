/*
 * RecyclerView adapter that shows a list of MenuFunctionInfo entries, each with a name, an icon
 * and a red-point badge. Layout and view IDs are resolved by name through ResourceUtils.
 * onCreateViewHolder inflates the item layout and GameHelperHolder looks up its views once.
 * onBindViewHolder then fills them for each entry and attaches a click handler that records the
 * click with RiverDataMonitor before forwarding it to the ItemClickListener.
 */
package com.lanrato.riversdk.global.floatview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.ItemClickListener;

import java.util.List;
import java.util.Map;

public class GameHelperAdapter extends RecyclerView.Adapter<GameHelperAdapter.GameHelperHolder> {

    private Context mContext;
    /**
     * Held by reference as passed in, so getItemCount and onBindViewHolder always read the
     * caller's current list. It must not be null, since getItemCount calls size on it.
     */
    private List<MenuFunctionInfo> mData;
    private ItemClickListener<MenuFunctionInfo> mListener;

    public GameHelperAdapter(Context context, List<MenuFunctionInfo> list) {
        mContext = context;
        mData = list;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The listener is read during binding, so rows bound before this call get no click handler
     * until they are rebound.
     */
    public void setOnItemClickLisnter(ItemClickListener<MenuFunctionInfo> listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final GameHelperHolder holder, int position) {

        // Reads the entry at the holder's adapter position rather than the position argument.
        final MenuFunctionInfo menuFunctionInfo = mData.get(holder.getAdapterPosition());

        // 功能名字
        holder.tvFunctionName.setText(menuFunctionInfo.getFUNCTION_LANG_NAME_CHOOSE());

        // 功能名字多语言
        Map<String, String> nameMap = menuFunctionInfo.getFUNCTION_LANG_NAME();
        // A non-empty name for the current app language replaces the default chosen name. For
        // example, if the app language is "en" and the map has a non-empty "en" entry, that text
        // is shown; an empty or missing entry keeps the default.
        if(nameMap != null) {
            String languageName = nameMap.get(UserInformation.getInstance().getAppLanguage());
            if(!TextUtils.isEmpty(languageName)) {
                holder.tvFunctionName.setText(languageName);
            }
        }

        // 红点
        if("1".equals(menuFunctionInfo.getHAS_RED_POINT())) {
            // The badge shows only for the exact string "1". Null, "0" or any other value hides it
            // and frees its layout space through GONE.
            holder.ivRedPoint.setVisibility(View.VISIBLE);
        } else {
            holder.ivRedPoint.setVisibility(View.GONE);
        }
        // 功能图标
        String functionIcon = menuFunctionInfo.getFUNCTION_ICON();
        // With an empty icon URL no Glide load starts, so the ImageView keeps whatever the
        // inflated layout or an earlier bind of this recycled holder left in it.
        if(!TextUtils.isEmpty(functionIcon)) {
            // The item background drawable is resolved by name on every bind and shown by Glide as
            // the placeholder while the icon loads.
            Drawable holderDrawable = mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "g1_sdk_game_helper_item_bg"));
            Glide.with(mContext)
                    .load(functionIcon)
                    .apply(new RequestOptions().placeholder(holderDrawable))
                    .into(holder.ivFunctionLogo);
        }

        if(mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is recorded first. The position is read again at click time, so it
                    // reflects any moves since binding.
                    RiverDataMonitor.getInstance().trackViewClick(this, v);
                    mListener.onItemClick(holder.itemView, menuFunctionInfo, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public GameHelperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_game_helper_item"), parent, false);
        return new GameHelperHolder(mContext, view);
    }


    public static class GameHelperHolder extends RecyclerView.ViewHolder {

        ImageView ivFunctionLogo; // 功能图标
        ImageView ivRedPoint; // 红点
        TextView tvFunctionName; // 功能名字

        public GameHelperHolder(Context context, View itemView) {
            super(itemView);
            // IDs are looked up by resource name at runtime. If a name is missing from the layout,
            // the field is left null.
            tvFunctionName = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_funciton_name"));
            ivFunctionLogo = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_function_logo"));
            ivRedPoint = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));
        }
    }
}
