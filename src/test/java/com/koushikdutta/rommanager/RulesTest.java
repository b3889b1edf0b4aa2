/*
 * Robolectric tests pin down the rules the app's jobs depend on: which recovery script syntax a
 * recorded recovery version selects, the exact text each script builder emits, the install script
 * written for a chosen option set, how device and developer lists sort and filter, how an update
 * is picked from a developer manifest, and that premium settings are reset without a licence. Each
 * test seeds preferences through settings() or recovery() before starting the code under test, and
 * then drives dialogs and activities with helpers inherited from AppTest.
 */
package com.koushikdutta.rommanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.koushikdutta.rommanager.download.DeveloperList;
import com.koushikdutta.rommanager.recovery.BaseRecoveryScriptBuilder;
import com.koushikdutta.rommanager.recovery.LegacyRecoveryScriptBuilder;
import com.koushikdutta.rommanager.recovery.ListDevicesActivity;
import com.koushikdutta.rommanager.recovery.ModernRecoveryScriptBuilder;
import com.koushikdutta.rommanager.recovery.RecoveryHelper;
import com.koushikdutta.rommanager.scripting.AmendBuilder;
import com.koushikdutta.rommanager.scripting.EdifyBuilder;
import com.koushikdutta.rommanager.scripting.ScriptBuilder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on. */
public class RulesTest extends AppTest {
    /**
     * Returns the application context Robolectric built for the running test, which every factory
     * call below receives.
     */
    Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Seeds the two preferences that decide the script syntax: whether the talvadex recovery is
     * installed and its version string. Call it before create or createScriptBuilder, because the
     * following asserts show the factories pick up the values current at that moment.
     */
    void recovery(boolean talvadex, String version) {
        settings().putBoolean("is_talvadex", talvadex);
        settings().putString("current_recovery_version", version);
    }

    @Test
    public void recoveryScriptSyntaxFollowsTheRecoveryVersion() throws Exception {
        recovery(true, "2.5.1.2");
        assertTrue(BaseRecoveryScriptBuilder.create(app()) instanceof LegacyRecoveryScriptBuilder);
        assertTrue(ScriptBuilder.createScriptBuilder(app()) instanceof AmendBuilder);
        recovery(false, "5.0.2.0");
        assertTrue(BaseRecoveryScriptBuilder.create(app()) instanceof LegacyRecoveryScriptBuilder);
        recovery(true, "3.0.0.0");
        assertTrue(BaseRecoveryScriptBuilder.create(app()) instanceof ModernRecoveryScriptBuilder);
        assertTrue(ScriptBuilder.createScriptBuilder(app()) instanceof EdifyBuilder);
        // versions compare part by part, not as text; the recovery's marker file gives a newer one
        FileUtils.writeFile(new File(android.os.Environment.getExternalStorageDirectory(), "talvadex/.recovery_version"), "v10.0.0.0\nrobolectric\n");
        assertEquals("10.0.0.0", RecoveryHelper.getRecoveryVersion(app()));
        assertTrue(BaseRecoveryScriptBuilder.create(app()) instanceof ModernRecoveryScriptBuilder);
        assertTrue(ScriptBuilder.createScriptBuilder(app()) instanceof EdifyBuilder);

        // This legacy script checks the path rewriting. Each factory-made script starts with the
        // cp of /cache/recovery into /tmp/recovery. The /sdcard prefix becomes SDCARD: and
        // /datadata becomes DATADATA:.
        recovery(true, "2.5.1.2");
        BaseRecoveryScriptBuilder legacy = BaseRecoveryScriptBuilder.create(app());
        legacy.installZip("/sdcard/rom.zip");
        legacy.wipePartition("/datadata");
        legacy.mount("/system");
        // The five flags map in order to boot, system, data, cache and sd-ext. A false flag is
        // written with a "no" prefix, so true,false,true,false,true gives "boot nosystem data
        // nocache sd-ext".
        legacy.restoreRom("/sdcard/talvadex/backup/x", true, false, true, false, true);
        assertEquals("run_program /sbin/cp -R /cache/recovery /tmp/recovery\n"
            + "install_zip SDCARD:/rom.zip\n"
            + "format DATADATA:\n"
            + "run_program /sbin/mount /system\n"
            + "restore_rom /sdcard/talvadex/backup/x boot nosystem data nocache sd-ext\n", legacy.toString());
        // The data-wiped flag is set after this legacy sequence, but it stays clear for the modern
        // script below, which formats only /cache.
        assertTrue(legacy.isDataWiped());

        recovery(true, "4.0.1.5");
        BaseRecoveryScriptBuilder modern = BaseRecoveryScriptBuilder.create(app());
        modern.mount("/system");
        modern.wipePartition("/cache");
        // The modern syntax writes function calls with each argument quoted and keeps partitions
        // as raw paths instead of NAME: labels.
        assertEquals("run_program(\"/sbin/cp\", \"-R\", \"/cache/recovery\", \"/tmp/recovery\");\n"
            + "run_program(\"/sbin/mount\", \"/system\");\n"
            + "format(\"/cache\");\n", modern.toString());
        assertFalse(modern.isDataWiped());

        // A builder constructed directly has no leading cp line; only the factory-made ones above
        // start with it.
        ScriptBuilder amend = new AmendBuilder();
        amend.format("/cache");
        // Formatting /cache does not count as formatting data; only the /data format at the next
        // step sets getFormattedData.
        assertFalse(amend.getFormattedData());
        amend.format("/data");
        amend.mount("/system");
        amend.backup("/sdcard/talvadex/backup/y");
        assertEquals("format CACHE:\nformat DATA:\nrun_program /sbin/mount /system\nbackup_rom /sdcard/talvadex/backup/y\n", amend.toString());
        assertTrue(amend.getFormattedData());
        ScriptBuilder edify = new EdifyBuilder();
        edify.installZip("/mnt/sdcard/rom.zip");
        edify.format("/data");
        // Edify strips the /mnt prefix, so /mnt/sdcard/rom.zip is written as /sdcard/rom.zip.
        assertEquals("install_zip(\"/sdcard/rom.zip\");\nformat(\"/data\");\n", edify.toString());
    }

    @Test
    public void installScriptForEachOptionSet() throws Exception {
        // The legacy recovery version makes the install script use Amend syntax.
        recovery(true, "2.5.1.2");
        ArrayList<String> zips = new ArrayList<String>();
        zips.add("/sdcard/rom.zip");
        RomManager manager = startRomManager(null);
        InstallOptionsDialogBuilder options = new InstallOptionsDialogBuilder(manager, null, manager, true, zips, settings());
        // By default only the third of the three install options is checked; it is cleared next,
        // so the script holds just the install itself.
        assertArrayEquals(new boolean[] { false, false, true }, options.selectedOptions);
        options.selectedOptions[2] = false;
        AlertDialog dialog = options.create();
        dialog.show();
        // The first press accepts the options dialog; the second accepts the confirmation dialog
        // that follows it, after which the script is found in the app's private file
        // "extendedcommand".
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        String script = FileUtils.readFile(manager.getFileStreamPath("extendedcommand").getPath());
        assertEquals("run_program /sbin/cp -R /cache/recovery /tmp/recovery\n"
            + "print \"" + Helper.versionLine(manager) + "\"\n"
            + "print \"Preparing to install ROM...\"\n"
            + "run_program /sbin/touch /tmp/.installscript\n"
            + "install_zip SDCARD:/rom.zip\n", script);
        // The first command sent through su is checked: with every option cleared, it neither runs
        // the dalvik cache script nor touches RomManager.apk.
        String su = com.koushikdutta.su.SuRunner.commands.get(0);
        assertFalse(su, su.contains("preparewipedalvikcache.sh"));
        assertFalse(su, su.contains("RomManager.apk"));
    }

    @Test
    public void deviceListSortsByNameAndSuperuserSeesAll() throws Exception {
        // With superuser on, the list also offers devices that are not officially supported, such
        // as Prototype Phone.
        settings().putBoolean("superuser", true);
        RomManager manager = startRomManager(null);
        manager.refreshDeviceList();
        waitFor(() -> items(dialog()) != null);
        // Names come back in alphabetical order, so index 2 below picks Prototype Phone.
        assertArrayEquals(new CharSequence[] { "Example Phone", "Example Tablet", "Prototype Phone" }, items(dialog()));
        choose(dialog(), 2);
        // not officially supported: confirm, then say which version is installed
        press(dialogSaying(manager.getString(R.string.not_officially_supported, "Prototype Phone")), AlertDialog.BUTTON_POSITIVE);
        AlertDialog versions = dialogTitled(manager.getString(R.string.confirm_version));
        // The first entry of the version list is recorded as "2.X.X.X", and the chosen device is
        // stored under the key "prototype".
        choose(versions, 0);
        assertEquals("2.X.X.X", settings().getString("current_recovery_version"));
        assertEquals("prototype", settings().getString("detected_device"));
    }

    @Test
    public void listDevicesShowsAllAndRecordsAFlashedVersion() throws Exception {
        // The "installed" extra names the recovery being recorded; this test later expects
        // is_talvadex to be true.
        ListDevicesActivity list = start(ListDevicesActivity.class, new Intent().putExtra("installed", "talvadex"));
        // The list loads asynchronously, so the test waits until the unsupported section holds its
        // one entry.
        waitFor(() -> list.getSectionItemCount(R.string.unsupported_device) == 1);
        // Before "show all", only one Example device is listed and no Prototype section exists at
        // all.
        assertEquals(1, getSectionCount(list, "Example"));
        assertNull(((ActivityBase) list).adapter.sections.get("Prototype"));
        clickMenu(list, list.getString(R.string.show_all_devices));
        press(dialogSaying(list.getString(R.string.show_all_warning)), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Prototype Phone", item(list, "Prototype", 0).title);
        // After the warning is confirmed, the hidden devices appear: a Prototype section, and a
        // second Example entry.
        assertEquals(2, getSectionCount(list, "Example"));

        item(list, "Prototype", 0).onClick(null);
        // Index 2 of the version list is recorded as "4.X.X.X" once the override notice is
        // accepted, and the activity then finishes.
        choose(dialogTitled(list.getString(R.string.confirm_version)), 2);
        press(dialogSaying(list.getString(R.string.overriden)), AlertDialog.BUTTON_POSITIVE);
        assertEquals("4.X.X.X", settings().getString("current_recovery_version"));
        assertTrue(settings().getBoolean("is_talvadex", false));
        assertTrue(list.isFinishing());
    }

    /**
     * Counts the entries in a named section. A missing section makes get return null, so the call
     * throws NullPointerException rather than returning 0.
     */
    static int getSectionCount(ActivityBase activity, String section) {
        return ((ItemAdapter) activity.adapter.sections.get(section)).getCount();
    }

    @Test
    public void developersSortByTheChosenKey() throws Exception {
        // The sort key is seeded before start, so the first listing is already ordered by rating.
        settings().putString("developer_sort", "rating");
        DeveloperList list = start(DeveloperList.class, null);
        waitFor(() -> list.getSectionItemCount(R.string.free_header) > 0);
        // one free developer, so move the premium one in with it to compare
        ((ItemAdapter) ((ActivityBase) list).adapter.sections.get(list.getString(R.string.free_header))).add(item(list, R.string.premium_header, 0));
        ((ItemAdapter) ((ActivityBase) list).adapter.sections.get(list.getString(R.string.free_header))).add(item(list, R.string.featured, 0));
        // Each row pairs a sort menu entry with the title expected first in the free section after
        // choosing it. Choosing the no-sort entry last leaves "none" stored.
        for (String[] sort: new String[][] {
                { list.getString(R.string.sort_by_rating), "Free Developer" },
                { list.getString(R.string.sort_by_downloads), "Premium Developer" },
                { list.getString(R.string.sort_by_date), "Premium Developer" },
                { list.getString(R.string.no_sort), "Free Developer" } }) {
            clickMenu(list, sort[0]);
            assertEquals(sort[0], sort[1], item(list, R.string.free_header, 0).title);
        }
        // an entry without a rating keeps its place in the manifests too
        assertEquals("Featured Developer", item(list, R.string.free_header, 2).title);
        assertEquals("none", settings().getString("developer_sort"));
    }

    /**
     * The manifest read here has FreeROM at 1.0 and 1.1. Asking from 1.0 returns the 1.1 entry.
     * Asking from the newest build, another product or an unknown one returns null.
     */
    @Test
    public void updateIsTheNewestVisibleBuildOfTheSameProductForThisDevice() throws Exception {
        // findUpdate only considers builds for the detected device, so the test records one first.
        settings().putString("detected_device", "robolectric");
        DownloadService service = org.robolectric.Robolectric.buildService(DownloadService.class).create().get();
        JSONObject developer = new JSONObject().put("manifest", "http://manifests.example/developers/freedev.js");
        assertEquals("Free ROM 1.1", service.findUpdate(developer, "FreeROM-1.0").getString("name"));
        assertNull(service.findUpdate(developer, "FreeROM-1.1"));
        assertNull(service.findUpdate(developer, "OtherROM-1"));
        assertNull(service.findUpdate(developer, "NoSuchROM"));
    }

    @Test
    public void premiumGatesStayClosedWithoutALicence() throws Exception {
        // These premium settings are seeded as if left over. Startup without a licence resets
        // them, shown by the non-default values read back (false against a default of true, and 0
        // against -1).
        settings().putBoolean("developer_mode", true);
        settings().putInt("backup_frequency", 1);
        settings().putLong("next_backup", System.currentTimeMillis() + 100000);
        RomManager manager = startRomManager(null);
        assertFalse(settings().getBoolean("developer_mode", true));
        assertEquals(0, settings().getInt("backup_frequency", -1));

        // The third payment option, reached with the redeem extras, finishes the screen and still
        // leaves Helper.licensed false.
        BuyActivity buy = start(BuyActivity.class, new Intent().putExtra("showRedeem", true).putExtra("productId", "touchrecovery"));
        item(buy, R.string.payment_options, 2).onSelected(null);
        idle();
        assertTrue(buy.isFinishing());
        assertFalse(Helper.licensed);
    }
}
