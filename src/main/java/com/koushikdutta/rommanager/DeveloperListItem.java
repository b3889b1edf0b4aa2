/*
 * Menu entry that opens the developer list screen, but only after owner.hasRecoveryInstalled()
 * returns true. Otherwise selecting it does nothing here.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;
import android.view.View;

import com.koushikdutta.rommanager.download.DeveloperList;

class DeveloperListItem extends ListItem {
    final RomManager owner;

    DeveloperListItem(RomManager owner, ActivityBase activity, int title, int summary, int icon) {
        super(activity, title, summary, icon);
        this.owner = owner;
    }
    public void onSelected(View parent) {
        if (!owner.hasRecoveryInstalled())
            return;
        Intent i = new Intent(owner, DeveloperList.class);
        owner.startActivity(i);
    }
}
