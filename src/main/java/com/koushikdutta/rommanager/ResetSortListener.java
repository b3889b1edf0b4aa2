/*
 * A menu action that saves "none" as the developer list's sort setting, then clears and re-sorts
 * the list's items and refreshes the adapter. It always reports the click as handled.
 */
package com.koushikdutta.rommanager;

import android.view.MenuItem;

class ResetSortListener implements MenuItem.OnMenuItemClickListener {
    final DeveloperList list;

    ResetSortListener(DeveloperList list) {
        super();
        this.list = list;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Settings.getInstance(this.list).putString("developer_sort", "none");
        this.list.clearItems();
        this.list.sortItems();
        this.list.adapter.notifyDataSetChanged();
        return true;
    }

}
