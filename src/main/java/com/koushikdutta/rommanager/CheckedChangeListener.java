/*
 * Copies the check box's new state into the item's checked field before calling onSelected, so the
 * item sees the updated value.
 */
package com.koushikdutta.rommanager;

import android.view.View;
import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ListItem item;
    private final View itemView;

    CheckedChangeListener(ListItem item, View view) {
        this.item = item;
        this.itemView = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.checked = isChecked;
        item.onSelected(itemView);
    }
}
