/*
 * Forwards a long press on a list row to the ListItem at that position in the activity's adapter,
 * and returns whether that item handled the press.
 */
package com.koushikdutta.rommanager;

import android.view.View;
import android.widget.AdapterView;

class ActivityItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ActivityBase activity;

    ActivityItemLongClickListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapter, View v, int position, long id) {
        return ((ListItem)activity.adapter.getItem(position)).onLongClick();
    }
}
