/*
 * Sectioned adapter whose rows are clickable only when the section adapter allows it and the row's
 * ListItem has enabled set.
 */
package com.koushikdutta.rommanager;

import android.content.Context;

class SelectableItemAdapter extends SectionedAdapter {
    final ActivityBase owner;

    public SelectableItemAdapter(ActivityBase owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }
    
    @Override
    public boolean isEnabled(int position) {
        if (!super.isEnabled(position))
            return false;
        ListItem item = (ListItem)getItem(position);
        return item.enabled;
    }
}
