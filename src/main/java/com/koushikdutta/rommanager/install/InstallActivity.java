/*
 * Builds the screen that gathers what to flash before rebooting to recovery. It shows rows for
 * each part of a RomPackage passed in the intent, an add-ons section of zip files, two pre-install
 * toggles and the install button. mAllZips is the shared list of zip paths. It starts from the
 * package's files, grows through addFile (from the intent's file extra, its data URI or the file
 * picker), and shrinks when an add-on row is long-pressed. The install button hands mAllZips and
 * mOptions to InstallHelper.installZips.
 */
package com.koushikdutta.rommanager.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.rommanager.ActivityBase;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.InstallRom;
import com.koushikdutta.rommanager.ListItem;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.scripting.ScriptBuilder;

import java.io.File;
import java.util.ArrayList;

public class InstallActivity extends ActivityBase {
    ArrayList<String> mAllZips = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            // Every part row loads the package's icon rather than its own, and the rows are
            // grouped under the package name.
            final RomPackage rp = intent.getParcelableExtra("rompackage");
            if (rp != null) {
                // A new list is made so that later adds and removals leave the package's own file
                // list unchanged.
                mAllZips = new ArrayList<String>(rp.getFiles());
                for (RomPart part: rp.getParts()) {
                    ListItem romListItem = new ListItem(this, part.getName(), null, R.drawable.no_icon) {
                        @Override
                        public View getView(Context context, View convertView) {
                            View ret = super.getView(context, convertView);
                            ImageView iv = (ImageView)ret.findViewById(R.id.image);
                            Ion.with(iv)
                            .load(rp.getIcon());
                            return ret;
                        }
                    };
                    addItem(rp.getName(), romListItem);
                }
            }
        }

        addItem(R.string.rom_addons, new ListItem(this, R.string.add_another_zip, 0, R.drawable.ic_menu_add_zip) {
            @Override
            public void onClick(View view) {
                // Picking extra zips is premium only. Non-premium users get an alert and no
                // picker.
                if (!Helper.getIsPremiumNoRefresh()) {
                    Helper.showAlertDialog(InstallActivity.this, R.string.premium_only);
                    return;
                }
                Intent intent = new Intent(InstallRom.PICK);
                startActivityForResult(intent, REQUEST_FILE);
            }
        });
        
        // A file can arrive both as a file extra on the launch intent and as the intent's data URI
        // path, and each one present is added.
        addFile(getIntent());

        Uri data = getIntent().getData();
        if (data != null) {
            addFile(data.getPath());
        }
        
        String[] options = getResources().getStringArray(R.array.install_options);
        // Index 0 is backup, 1 is wipe data and cache, and 2 is wipe the Dalvik cache, in the
        // order installZips takes them. The loop only makes toggles for the first two, so the
        // Dalvik wipe always stays true.
        mOptions = new boolean[] { false, false, true };
        
        for (int i = 0; i < 2; i++) {
            final int index = i;
            String option = options[i];
            addItem(R.string.preinstallation, new ListItem(this, option, null) {
                {
                    useYesNo();
                    setCheckboxVisible(true);
                    setChecked(mOptions[index]);
                }
                public void onClick(View view) {
                    // Copies the checkbox state after the click so that mOptions mirrors what the
                    // user sees.
                    mOptions[index] = getChecked();
                }
            });
        }
        
        addItem(R.string.install, new ListItem(this, R.string.restart_and_install, R.string.reboot_recovery) {
            @Override
            public void onClick(View view) {
                // The package is read from the intent again. A package whose install script value
                // is non-zero turns on install-script mode, while zips opened without a package
                // install without it.
                RomPackage rp = getIntent().getParcelableExtra("rompackage");
                boolean isInstallScript = rp != null && rp.getInstallScript() != 0;
                
                String backup = null;
                if (mOptions[0]) {
                    backup = ScriptBuilder.createDefaultBackupName(InstallActivity.this);
                }
                
                InstallHelper.installZips(InstallActivity.this, mAllZips, isInstallScript, null, backup, mOptions[1], mOptions[2]);
            }
        });
    }

    /**
     * Request code that lets onActivityResult recognise the file picker's reply.
     */
    private static final int REQUEST_FILE = 300045;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to this activity's own pick request adds a file, and a reply
        // without a file extra is ignored by addFile.
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK) {
            addFile(data);
        }
    }
    
    private void addFile(Intent data) {
        if (data == null)
            return;
        
        String file = data.getStringExtra("file");
        addFile(file);
    }

    /**
     * The new row goes to position count - 1, with count taken before the row is added. With only
     * the add-zip item in the section (count 1), the first file lands at position 0.
     */
    private void addFile(String file) {
        if (file == null)
            return;

        final File f = new File(file);
        int count = getSectionItemCount(R.string.rom_addons);
        mAllZips.add(file);
        
        addItem(R.string.rom_addons, new ListItem(this,
                f.getName(), 
                f.getAbsolutePath(), 
                R.drawable.zip) {
            @Override
            public boolean onLongClick() {
                // Removes both the row and its path. ArrayList.remove(Object) drops only the first
                // equal entry, so a zip added twice keeps one copy.
                removeItem(this);
                mAllZips.remove(file);
                return true;
            }
        }, count - 1);
        
        ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
    }
    
    /**
     * Holds the three install options by index and is shared by the toggle rows and the install
     * button.
     */
    boolean[] mOptions;
}
