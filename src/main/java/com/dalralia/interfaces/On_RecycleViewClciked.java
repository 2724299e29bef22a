/*
 * Callback contract passing a View plus two ints named position and action.
 */
package com.dalralia.interfaces;

import android.view.View;

public interface On_RecycleViewClciked {
    void recyclerViewListClicked(View v, int position,int action);
}
