/*
 * List adapter whose rows are ListItem objects. It lets each item decide whether its row is
 * enabled and build its own view.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class ItemAdapter extends ActivityBase.MyListAdapter {
    final ActivityBase base;
    public ItemAdapter(ActivityBase base, Context context) {
        // Resource id 0 is passed because getView below builds every row itself.
        super(context, 0);
        this.base = base;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list query isEnabled for each row.
        return false;
    }
    
    @Override
    public boolean isEnabled(int position) {
        ListItem item = getItem(position);
        return item.enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem li = getItem(position);
        // Passes convertView along so the item can reuse a recycled row.
        return li.getView(base, convertView);
    }
}
