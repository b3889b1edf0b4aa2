/*
 * On confirm, starts the ScriptRunner activity to run the fix_permissions script kept in the app's
 * private files folder.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;

class FixPermissionsConfirmListener implements DialogInterface.OnClickListener {
    FixPermissionsConfirmListener(FixPermissionsItem parent) {
        this.parent = parent;
    }
    final FixPermissionsItem parent;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(parent.manager, ScriptRunner.class);
        intent.putExtra("script", parent.manager.getFilesDir().getAbsolutePath() + "/fix_permissions");
        // The title is resolved here from the activity's resources and passed as a plain string
        // extra.
        intent.putExtra("title", parent.manager.getString(R.string.fixing_permissions));
        parent.manager.startActivity(intent);
    }
}
