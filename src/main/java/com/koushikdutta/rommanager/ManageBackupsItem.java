/*
 * Menu entry that opens the ManageBackups screen with no extras, but only after
 * owner.hasRecoveryInstalled() returns true. Otherwise selecting it does nothing here.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;
import android.view.View;

import com.koushikdutta.rommanager.nandroid.ManageBackups;

class ManageBackupsItem extends ListItem {
    final RomManager owner;

    ManageBackupsItem(RomManager owner, ActivityBase activity, int title, int summary, int icon) {
        super(activity, title, summary, icon);
        this.owner = owner;
    }
    public void onSelected(View parent) {
        if (!owner.hasRecoveryInstalled())
            return;
        Intent intent = new Intent(owner, ManageBackups.class);
        owner.startActivity(intent);
    }

}
