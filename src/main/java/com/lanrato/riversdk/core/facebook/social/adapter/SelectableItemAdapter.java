/*
 * Friend list adapter that remembers a selected flag for each row position in a map; a position
 * with no entry counts as unselected.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;

import com.lanrato.riversdk.core.facebook.social.model.FriendInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SelectableItemAdapter extends ItemAdapter<FriendInfo> {
    private Map<Integer, Boolean> selectedStates = null;

    public SelectableItemAdapter(Context context, List<FriendInfo> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);

        selectedStates = new HashMap<Integer, Boolean>();
    }

    /**
     * Resets only the entries already in the map, then redraws so rows show the cleared state.
     */
    public void clearAllSelectedState() {
        for (Map.Entry<Integer, Boolean> eachEntry : selectedStates.entrySet()) {
            eachEntry.setValue(Boolean.FALSE);
        }

        notifyDataSetChanged();
    }

    public boolean getIsSelected(int position) {
        Object value = selectedStates.get(position);
        if(value != null){
            return (boolean) value;
        }
        return false;
    }

    /**
     * Does not redraw. States are keyed by position, not by friend, so they stay with positions if
     * the list changes.
     */
    public void setIsSelected(int position, boolean selected) {
        selectedStates.put(position, selected);
    }
}
