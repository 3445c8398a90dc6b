/*
 * Callback that receives the clicked item's position and its view.
 */
package com.meltevel.developer.myschool;

import android.view.View;

public interface MyItemClickListener {
    void onItemClick(int position, View v);
}
