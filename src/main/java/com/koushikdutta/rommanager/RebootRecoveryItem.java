package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.View;

class RebootRecoveryItem extends ListItem {
    final RomManager owner;

    RebootRecoveryItem(RomManager owner, ActivityBase activity, int title, int summary, int icon) {
        super(activity, title, summary, icon);
        this.owner = owner;
    }
    public void onSelected(View parent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setTitle(R.string.reboot_recovery);
        // When "is_talvadex" is set, the generic confirmation is used. Otherwise the stored
        // alternate recovery name is shown, falling back to "Recovery" when none is stored.
        if (owner.settings.getBoolean("is_talvadex", false))
            builder.setMessage(R.string.confirm_reboot);
        else {
            String name = owner.settings.getString("alternate_recovery_name");
            if (name == null)
                name = "Recovery";
            builder.setMessage(owner.getString(R.string.confirm_reboot_alternate, name));
        }
        builder.setCancelable(true);
        // 0 means no icon.
        builder.setIcon(0);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new RebootConfirmListener(this));
        builder.create().show();
    }
}
