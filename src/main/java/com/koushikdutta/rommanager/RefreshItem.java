/*
 * List row whose selection calls flashTouchRecovery with false.
 */
package com.koushikdutta.rommanager;

import android.view.View;

class RefreshItem extends ListItem {
    RefreshItem(RomManager manager, ActivityBase base, int title, int subtitle, int icon) {
        super(base, title, subtitle, icon);
        this.manager = manager;
    }
    final RomManager manager;
    
    @Override
    public void onSelected(View row) {
        manager.flashTouchRecovery(false);
    }
}
