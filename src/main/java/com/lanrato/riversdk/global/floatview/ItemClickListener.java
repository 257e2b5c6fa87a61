/*
 * Generic callback for a click on a list item at a position.
 */
package com.lanrato.riversdk.global.floatview;

import android.view.View;

public  interface ItemClickListener<T>{
    void onItemClick(View view, T t, int position);
}
