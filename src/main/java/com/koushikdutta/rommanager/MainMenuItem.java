/*
 * Menu entry whose tap calls owner.refreshDeviceList(). Its long press calls
 * owner.flashTouchRecovery(false) when a touch recovery version is known, and otherwise defers to
 * ListItem.
 */
package com.koushikdutta.rommanager;

import android.view.View;

class MainMenuItem extends ListItem {
    final RomManager owner;

    MainMenuItem(RomManager owner, ActivityBase activity, int title, int summary, int icon) {
        super(activity, title, summary, icon);
        this.owner = owner;
    }
    public void onSelected(View parent) {
        owner.refreshDeviceList();
    }
    public boolean onLongClick() {
        if (owner.touchRecoveryVersion != null) {
            owner.flashTouchRecovery(false);
            return true;
        }
        else {
            return super.onLongClick();
        }
    }
}
