/*
 * Exercises ROM installation under Robolectric: gating of the install entry, the InstallRom file
 * browser and its pick mode, the install queue, building the recovery script, InstallActivity,
 * EmptyActivity's operations and the bound API service. Most flows end by writing a script to the
 * app's extendedcommand file and logging an su command, so tests read those two outputs.
 * SuRunner.commands is checked as empty wherever nothing may have run yet. Zip fixtures live under
 * ROMS, and the API test sends binder calls by hand through call.
 */
package com.koushikdutta.rommanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.preference.Preference;

import com.koushikdutta.rommanager.install.InstallActivity;
import com.koushikdutta.rommanager.install.RomPackage;
import com.koushikdutta.rommanager.install.RomPart;
import com.koushikdutta.su.SuRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class InstallTest extends AppTest {
    /**
     * Fixture directory under TALVADEX; tests write zips here and point InstallRom at it through
     * the "path" extra.
     */
    static final File ROMS = new File(TALVADEX, "roms");

    static String lastSu() {
        return SuRunner.commands.get(SuRunner.commands.size() - 1);
    }

    /**
     * Fires the preference's click listener directly, then idles the main looper so the dialogs
     * and activity starts it posts exist before the test asserts.
     */
    static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    /**
     * Reads the script the app writes into its private files before it is copied to recovery; it
     * throws if the file was never written, which is why the cancel test checks exists() instead.
     */
    static String extendedCommand(Activity activity) throws Exception {
        return FileUtils.readFile(activity.getFileStreamPath("extendedcommand").getPath());
    }

    @Test
    public void installRomFromSdNeedsARecoveryOrPremium() throws Exception {
        // With neither a recovery nor a licence, install offers to flash one or to buy premium.
        RomManager manager = startRomManager(null);
        ListItem install = manager.findItem(R.string.install_rom);
        install.onSelected(null);
        assertEquals(manager.getString(R.string.flash_clockwork_or_get_premium), message(dialog()));

        buyPremium();
        // Premium alone lets install through, but only after the user confirms a custom recovery
        // is flashed.
        install.onSelected(null);
        press(dialogSaying(manager.getString(R.string.verify_custom_flashed)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(InstallRom.class.getName(), nextActivity(manager).getComponent().getClassName());

        // Once talvadex is set up, install goes straight to InstallRom with no confirmation.
        talvadex("5.0.2.0");
        install.onSelected(null);
        assertEquals(InstallRom.class.getName(), nextActivity(manager).getComponent().getClassName());

        // Long-press toggles the BurritoManager component and returns true; the first press
        // enables it and shows toggled_burrito, the second disables it.
        ComponentName burrito = new ComponentName(manager, "com.koushikdutta.rommanager.BurritoManager");
        assertTrue(install.onLongClick());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, manager.getPackageManager().getComponentEnabledSetting(burrito));
        assertEquals(manager.getString(R.string.toggled_burrito), ShadowToast.getTextOfLatestToast());
        install.onLongClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, manager.getPackageManager().getComponentEnabledSetting(burrito));
    }

    @Test
    public void installRomBrowsesAndRefusesSpaces() throws Exception {
        // Fixture: nightlies, .hidden, b.zip, A.zip, my rom.zip and notes.txt are listed as
        // nightlies/, A.zip, b.zip, my rom.zip, so the hidden folder and the non-zip file are left
        // out and folders come first with a trailing slash.
        new File(ROMS, "nightlies").mkdirs();
        new File(ROMS, ".hidden").mkdirs();
        FileUtils.writeFile(new File(ROMS, "b.zip"), "b");
        FileUtils.writeFile(new File(ROMS, "A.zip"), "a");
        FileUtils.writeFile(new File(ROMS, "my rom.zip"), "c");
        FileUtils.writeFile(new File(ROMS, "notes.txt"), "d");
        InstallRom browser = start(InstallRom.class, new Intent().putExtra("path", ROMS.getPath()));
        android.preference.PreferenceScreen screen = browser.getPreferenceScreen();
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            titles.add(screen.getPreference(i).getTitle().toString());
        assertEquals(Arrays.asList("nightlies/", "A.zip", "b.zip", "my rom.zip"), titles);

        // A folder opens another browser at that path; a zip with a space in its name is listed
        // but refused on click with no_spaces.
        click(screen.getPreference(0));
        assertEquals(new File(ROMS, "nightlies").getPath(), nextActivity(browser).getStringExtra("path"));
        click(screen.getPreference(3));
        assertEquals(browser.getString(R.string.no_spaces), message(dialog()));

        // A plain zip asks to restart and install.
        click(screen.getPreference(1));
        assertEquals(browser.getString(R.string.restart_and_install), shadowOf(dialog()).getTitle());
    }

    @Test
    public void installQueueInDeveloperModeAndPickForTheCaller() throws Exception {
        // In developer mode with a recovery present, clicking a zip queues it and shows the queue
        // dialog with one name per line.
        FileUtils.writeFile(new File(ROMS, "a.zip"), "a");
        talvadex("5.0.2.0");
        settings().putBoolean("developer_mode", true);
        InstallRom browser = start(InstallRom.class, new Intent().putExtra("path", ROMS.getPath()));
        click(browser.getPreferenceScreen().getPreference(0));
        AlertDialog queue = dialogTitled(browser.getString(R.string.install_queue));
        assertEquals("a.zip\n", message(queue));
        // Neutral opens another browser whose "zips" extra carries the queue so far; positive
        // moves on to the preinstallation options.
        press(queue, AlertDialog.BUTTON_NEUTRAL);
        Intent another = nextActivity(browser);
        assertEquals(Arrays.asList(new File(ROMS, "a.zip").getPath()), another.getStringArrayListExtra("zips"));
        press(queue, AlertDialog.BUTTON_POSITIVE);
        assertEquals(browser.getString(R.string.preinstallation), shadowOf(dialog()).getTitle());

        // The PICK action turns the browser into a picker: clicking a zip returns RESULT_OK with
        // its path under "file" and finishes.
        InstallRom picker = start(InstallRom.class, new Intent(InstallRom.PICK).putExtra("path", ROMS.getPath()));
        click(picker.getPreferenceScreen().getPreference(0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(ROMS, "a.zip").getPath(), shadowOf(picker).getResultIntent().getStringExtra("file"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void rebootInstallWithOptionsBuildsTheScript() throws Exception {
        talvadex("5.0.2.0");
        // A view intent for a zip file opens RomManager straight at the preinstallation options.
        RomManager manager = startRomManager(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new File("/sdcard/rom.zip"))));
        AlertDialog options = dialogTitled(manager.getString(R.string.preinstallation));
        // Checking the first two options adds steps around install_zip; the assertions are
        // substring checks, so the order of lines is not pinned here.
        shadowOf(options).clickOnItem(0);
        shadowOf(options).clickOnItem(1);
        press(options, AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirm = dialogSaying(manager.getString(R.string.confirm_reboot_and_install));
        // Nothing runs as su until the reboot is confirmed.
        assertTrue(SuRunner.commands.isEmpty());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        String script = extendedCommand(manager);
        assertTrue(script, script.contains("ui_print(\"Preparing to install ROM...\");"));
        assertTrue(script, script.contains("assert(backup_rom(\"/sdcard/talvadex/backup/"));
        assertTrue(script, script.contains("run_program(\"/cache/dowipedalvikcache.sh\");"));
        assertTrue(script, script.contains("format(\"/data\");"));
        assertTrue(script, script.contains("assert(install_zip(\"/sdcard/rom.zip\"));"));
        assertTrue(script, script.contains("run_program(\"/tmp/recovery/restorerommanager.sh\");"));
        // The su command runs the prepare script from the app's files first, names
        // /cache/recovery/RomManager.apk, and reboots into recovery.
        assertTrue(lastSu(), lastSu().startsWith(manager.getFilesDir() + "/preparewipedalvikcache.sh ; "));
        assertTrue(lastSu(), lastSu().contains("/cache/recovery/RomManager.apk"));
        assertTrue(lastSu(), lastSu().contains("reboot recovery"));
    }

    @Test
    public void cancelLeavesEverythingAsItWas() throws Exception {
        talvadex("5.0.2.0");
        RomManager manager = startRomManager(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new File("/sdcard/rom.zip"))));
        // Declining the options must write no script and log no su command.
        press(dialogTitled(manager.getString(R.string.preinstallation)), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(manager.getFileStreamPath("extendedcommand").exists());
        assertTrue(SuRunner.commands.isEmpty());
    }

    @Test
    public void installActivityShowsThePackageAddsAZipAndInstalls() throws Exception {
        talvadex("5.0.2.0");
        // A package with one part and one already downloaded file; the list puts the ROM under a
        // section named after it.
        RomPackage rp = new RomPackage();
        rp.setName("Free ROM 1.0");
        RomPart part = new RomPart();
        part.setName("Free ROM 1.0");
        rp.setParts(new RomPart[] { part });
        rp.getFiles().add("/sdcard/talvadex/download/rom");
        InstallActivity install = start(InstallActivity.class, new Intent().putExtra("rompackage", rp));
        assertEquals("Free ROM 1.0", item(install, "Free ROM 1.0", 0).title);

        ListItem addZip = item(install, R.string.rom_addons, 0);
        // Adding a zip is premium only; with a licence it opens InstallRom in PICK mode for a
        // result.
        addZip.onClick(null);
        assertEquals(install.getString(R.string.premium_only), message(dialog()));
        buyPremium();
        addZip.onClick(null);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(install).getNextStartedActivityForResult();
        assertEquals(InstallRom.PICK, pick.intent.getAction());
        // The picked file is listed by its name at index 0, pushing the same add-zip item down to
        // index 1.
        shadowOf(install).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("file", "/sdcard/gapps.zip"));
        assertEquals("gapps.zip", item(install, R.string.rom_addons, 0).title);
        assertSame(addZip, item(install, R.string.rom_addons, 1));

        // Checking preinstallation item 1 makes the script format /data; the package's file
        // installs before the added zip, as the indexOf comparison shows.
        ListItem wipe = item(install, R.string.preinstallation, 1);
        wipe.setChecked(true);
        wipe.onClick(null);
        item(install, R.string.install, 0).onClick(null);
        press(dialogSaying(install.getString(R.string.confirm_reboot_and_install)), AlertDialog.BUTTON_POSITIVE);
        String script = extendedCommand(install);
        assertTrue(script, script.contains("format(\"/data\");"));
        assertTrue(script, script.indexOf("install_zip(\"/sdcard/talvadex/download/rom\");") < script.indexOf("install_zip(\"/sdcard/gapps.zip\");"));
        assertTrue(lastSu(), lastSu().contains("reboot recovery"));
    }

    @Test
    public void emptyActivityInstallsZipsAndRunsScripts() throws Exception {
        // installZips asks to restart and install; declining finishes the activity.
        ArrayList<String> zips = new ArrayList<String>(Arrays.asList("/sdcard/rom.zip"));
        EmptyActivity installer = start(EmptyActivity.class, new Intent().putExtra("operation", "installZips").putStringArrayListExtra("zips", zips));
        press(dialogTitled(installer.getString(R.string.restart_and_install)), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(installer.isFinishing());

        // runScript confirms a reboot into Recovery and writes the script verbatim to
        // extendedcommand, and the su command copies that file to /cache/recovery/extendedcommand;
        // afterwards the activity finishes and a .salted_hash file exists under TALVADEX.
        EmptyActivity runner = start(EmptyActivity.class, new Intent().putExtra("operation", "runScript").putExtra("script", "ui_print(\"hello\");\n"));
        press(dialogSaying(runner.getString(R.string.confirm_reboot_alternate, "Recovery")), AlertDialog.BUTTON_POSITIVE);
        assertEquals("ui_print(\"hello\");\n", extendedCommand(runner));
        assertTrue(lastSu(), lastSu().contains("cat " + runner.getFileStreamPath("extendedcommand") + " > /cache/recovery/extendedcommand ; "));
        assertTrue(runner.isFinishing());
        assertTrue(new File(TALVADEX, ".salted_hash").exists());

        // Declining a script finishes the activity as well.
        EmptyActivity cancelled = start(EmptyActivity.class, new Intent().putExtra("operation", "runScript").putExtra("script", "x"));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
    }

    /**
     * Sends one raw binder transaction the way a generated AIDL proxy would: the interface token
     * first, then each argument, with Strings as strings, Booleans as 1 or 0 ints and anything
     * else as a list of strings.
     */
    static Parcel call(IBinder binder, String descriptor, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        for (Object arg: args) {
            if (arg instanceof String)
                data.writeString((String) arg);
            else if (arg instanceof Boolean)
                data.writeInt((Boolean) arg ? 1 : 0);
            else
                data.writeStringList((java.util.List<String>) arg);
        }
        // Flags 0 make the call two-way, so the reply is filled before transact returns.
        binder.transact(code, data, reply, 0);
        // Reading starts from the front of the reply; readException rethrows any exception the
        // service wrote, and otherwise the caller reads the result that follows it.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void apiServiceAnswersABoundCaller() throws Exception {
        // Before premium, code 1 answers 0, code 3 gives no script builder, and code 5 returns the
        // version passed to talvadex.
        talvadex("5.0.2.0");
        String api = "com.koushikdutta.rommanager.api.IROMManagerAPIService";
        String builder = "com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder";
        ROMManagerAPIService service = Robolectric.buildService(ROMManagerAPIService.class).create().get();
        IBinder binder = service.onBind(new Intent("com.koushikdutta.rommanager.api.BIND"));
        assertEquals(0, call(binder, api, 1).readInt());
        assertNull(call(binder, api, 3).readStrongBinder());
        assertEquals("5.0.2.0", call(binder, api, 5).readString());

        // Code 2 with a zip path starts an installZips activity carrying that single path; code 4
        // logs a reboot into recovery.
        call(binder, api, 2, "/sdcard/recovery.zip");
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals("installZips", install.getStringExtra("operation"));
        assertEquals(Arrays.asList("/sdcard/recovery.zip"), install.getStringArrayListExtra("zips"));

        call(binder, api, 4);
        assertTrue(lastSu().contains("reboot recovery"));

        buyPremium();
        // With premium, code 1 answers 1 and code 3 returns a script builder binder.
        assertEquals(1, call(binder, api, 1).readInt());
        IBinder script = call(binder, api, 3).readStrongBinder();
        // Builder calls append lines in call order after a leading copy of /cache/recovery to
        // /tmp/recovery; the empty list is the second argument of the first call, and the last
        // call, which takes no argument, starts runScript with the finished script.
        call(script, builder, 6, "Hello", new ArrayList<String>());
        call(script, builder, 9, "/sdcard/talvadex/backup/api");
        call(script, builder, 5, "/sdcard/rom.zip");
        call(script, builder, 8, "/cache");
        call(script, builder, 4, "/data");
        call(script, builder, 7, "/system");
        call(script, builder, 1, "/system");
        call(script, builder, 10);
        Intent run = shadowOf(service).getNextStartedActivity();
        assertEquals("runScript", run.getStringExtra("operation"));
        assertEquals("run_program(\"/sbin/cp\", \"-R\", \"/cache/recovery\", \"/tmp/recovery\");\n"
            + "ui_print(\"Hello\");\n"
            + "assert(backup_rom(\"/sdcard/talvadex/backup/api\"));\n"
            + "assert(install_zip(\"/sdcard/rom.zip\"));\n"
            + "format(\"/cache\");\n"
            + "format(\"/data\");\n"
            + "mount(\"/system\");\n"
            + "umount(\"/system\");\n", run.getStringExtra("script"));
    }
}
