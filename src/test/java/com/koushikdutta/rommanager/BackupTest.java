/*
 * Robolectric tests of the backup features: naming and scripting a recovery backup, and listing
 * backups from the shell's folder listing. They also cover restoring, renaming and deleting on
 * both backup screens, premium-only scheduled backups and their alarm, the local web server that
 * serves the backup list and restore zips, and cloud uploads and listings. Each test drives the
 * app through AppTest's helpers. It then checks what the su runner recorded, the extended command
 * file in app storage, the settings and the sdcard folders.
 */
package com.koushikdutta.rommanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.koushikdutta.rommanager.nandroid.ManageBackups;
import com.koushikdutta.rommanager.nandroid.NandroidHelper;
import com.koushikdutta.rommanager.nandroid.NandroidServerActivity;
import com.koushikdutta.rommanager.nandroid.NandroidWebServer;
import com.koushikdutta.su.SuRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class BackupTest extends AppTest {
    /** What busybox ls -t -l -e prints for two backup folders. */
    static final String LISTING = "NORMAL_BACKUP_PATH\n"
        + "drwxrwxr-x    2 1000     1015          4096 Mon Jan 02 15:04:05 2012 2012-01-02-15.04.05\n"
        + "drwxrwxr-x    2 1000     1015          4096 Sun Jan 01 10:00:00 2012 weekly\n";

    /**
     * The most recent command sent through su; it throws if none was recorded, so call it only
     * after an action that runs one.
     */
    static String lastSu() {
        return SuRunner.commands.get(SuRunner.commands.size() - 1);
    }

    /**
     * The first attempt uses a name whose underscored form already exists as a folder, so the
     * backup is refused. The second writes a backup_rom line for the underscored path and reboots
     * to recovery.
     */
    @Test
    public void backupCurrentRomRefusesAnExistingNameAndElseRunsTheScript() throws Exception {
        talvadex("5.0.2.0");
        new File(TALVADEX, "backup/taken_name").mkdirs();
        RomManager manager = startRomManager(null);
        manager.findItem(R.string.backup_current_rom).onSelected(null);
        AlertDialog name = dialog();
        EditText edit = name.findViewById(R.id.romname);
        // The default name is a timestamp shaped like 2012-01-02-15.04.05.
        assertTrue(edit.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d\\.\\d\\d\\.\\d\\d"));
        // Its space becomes an underscore, so it collides with the taken_name folder made above.
        edit.setText("taken name");
        press(name, AlertDialog.BUTTON_POSITIVE);
        assertEquals(manager.getString(R.string.backup_error), message(dialog()));

        manager.findItem(R.string.backup_current_rom).onSelected(null);
        name = dialog();
        ((EditText) name.findViewById(R.id.romname)).setText("before update");
        press(name, AlertDialog.BUTTON_POSITIVE);
        // The su command copies the written script into the recovery's cache folder before
        // rebooting.
        assertTrue(lastSu(), lastSu().contains("cat " + manager.getFileStreamPath("extendedcommand") + " > /cache/recovery/extendedcommand ; "));
        assertTrue(lastSu(), lastSu().contains("reboot recovery"));
        String script = FileUtils.readFile(manager.getFileStreamPath("extendedcommand").getPath());
        assertTrue(script, script.contains("backup_rom(\"/sdcard/talvadex/backup/before_update\");"));
    }

    /**
     * The listing fed through SuRunner.output becomes the screen's two rows in listing order;
     * rename goes through su while delete removes the real folder.
     */
    @Test
    public void manageBackupsListsRestoresRenamesAndDeletes() throws Exception {
        talvadex("5.0.2.0");
        File weekly = new File(TALVADEX, "backup/weekly");
        weekly.mkdirs();
        RomManager manager = startRomManager(null);
        manager.findItem(R.string.manage_and_restore_backups).onSelected(null);
        Intent intent = nextActivity(manager);
        assertEquals(ManageBackups.class.getName(), intent.getComponent().getClassName());
        // Set before the screen starts, so its first listing run returns these two folders.
        SuRunner.output = LISTING;
        ManageBackups backups = start(ManageBackups.class, intent);
        // Loading is asynchronous; waitFor runs the main looper until both rows are present.
        waitFor(() -> backups.getSectionItemCount(R.string.manage_and_restore_backups) == 2);
        ListItem first = item(backups, R.string.manage_and_restore_backups, 0);
        assertEquals("2012-01-02-15.04.05", first.title);
        // The summary begins with the parent folder followed by a newline.
        assertTrue(first.summary.startsWith("/sdcard/talvadex/backup\n"));
        // busybox prints English day and month names whatever the phone's language
        Locale language = Locale.getDefault();
        // Under a German default locale, the English day and month names would fail to parse if
        // the date format followed the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertNotNull(NandroidHelper.getBackups(backups).get(1).date);
        }
        finally {
            // Restored in finally so later tests keep the original locale.
            Locale.setDefault(language);
        }

        first.onClick(null);
        // Item 0 of the row's menu is restore, item 1 rename and item 2 delete, as the later
        // choices show.
        choose(dialog(), 0);
        press(dialogSaying(backups.getString(R.string.confirm_restore)), AlertDialog.BUTTON_POSITIVE);
        String script = FileUtils.readFile(backups.getFileStreamPath("extendedcommand").getPath());
        // Without developer mode, all five partitions are restored, data included.
        assertTrue(script, script.contains("restore_rom(\"/sdcard/talvadex/backup/2012-01-02-15.04.05\", \"boot\", \"system\", \"data\", \"cache\", \"sd-ext\");"));
        assertTrue(lastSu().contains("reboot recovery"));

        ListItem second = item(backups, R.string.manage_and_restore_backups, 1);
        second.onClick(null);
        choose(dialog(), 1);
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.romname)).setText("old weekly");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        // The rename is a single quoted mv through su, ending in exit $? so its status is
        // reported.
        assertEquals("mv '/sdcard/talvadex/backup/weekly' '/sdcard/talvadex/backup/old_weekly' ; exit $?\n", lastSu());
        assertEquals("old_weekly", second.title);
        // the phone's mv, which the su stand-in records and does not run; the row now acts on the new folder
        File renamed = new File(TALVADEX, "backup/old_weekly");
        // Does the move the su command would have done, so the delete below finds the renamed
        // folder.
        weekly.renameTo(renamed);

        item(backups, R.string.manage_and_restore_backups, 1).onClick(null);
        choose(dialog(), 2);
        // The delete removes the real folder and its row, leaving one row.
        press(dialogTitled(backups.getString(R.string.confirm_delete_backup)), AlertDialog.BUTTON_POSITIVE);
        assertFalse(renamed.exists());
        assertEquals(1, backups.getSectionItemCount(R.string.manage_and_restore_backups));
    }

    /**
     * Developer mode adds a partition chooser and an offer to back up first; both operations land
     * in one script.
     */
    @Test
    public void developerModeRestoreChoosesPartitionsAndBacksUpFirst() throws Exception {
        talvadex("5.0.2.0");
        settings().putBoolean("developer_mode", true);
        SuRunner.output = LISTING;
        ManageBackups backups = start(ManageBackups.class, null);
        waitFor(() -> backups.getSectionItemCount(R.string.manage_and_restore_backups) == 2);
        item(backups, R.string.manage_and_restore_backups, 1).onClick(null);
        choose(dialog(), 0);
        AlertDialog partitions = dialogTitled(backups.getString(R.string.restore_options));
        // Toggles item 2 of the multi-choice list, which turns data into nodata in the restore
        // line.
        shadowOf(partitions).clickOnItem(2);
        press(partitions, AlertDialog.BUTTON_POSITIVE);
        press(dialogSaying(backups.getString(R.string.backup_current_rom_question)), AlertDialog.BUTTON_POSITIVE);
        AlertDialog name = dialogTitled(backups.getString(R.string.edit_backup_name));
        ((EditText) name.findViewById(R.id.romname)).setText("before restore");
        press(name, AlertDialog.BUTTON_POSITIVE);
        press(dialogSaying(backups.getString(R.string.confirm_restore)), AlertDialog.BUTTON_POSITIVE);
        String script = FileUtils.readFile(backups.getFileStreamPath("extendedcommand").getPath());
        assertTrue(script, script.indexOf("backup_rom(\"/sdcard/talvadex/backup/before_restore\");") < script.indexOf("restore_rom(\"/sdcard/talvadex/backup/weekly\", \"boot\", \"system\", \"nodata\", \"cache\", \"sd-ext\");"));
        // Confirms the restore line exists, so the ordering check above compares against a real
        // position.
        assertTrue(script, script.contains("restore_rom(\"/sdcard/talvadex/backup/weekly\", \"boot\", \"system\", \"nodata\""));
        String version = Helper.versionLine(backups);
        // Equal first and last positions mean the version line occurs at most once, although
        // backup and restore share the script.
        assertEquals(script, script.indexOf(version), script.lastIndexOf(version));
    }

    /**
     * Free users see the automatic backup row disabled with the premium-only summary. After
     * buying, checking it asks for a time and then a frequency, stores both and sets an alarm
     * aimed at BackupReceiver.
     */
    @Test
    public void automaticBackupsArePremiumAndScheduleTheAlarm() throws Exception {
        ManageBackups free = start(ManageBackups.class, null);
        assertEquals(free.getString(R.string.premium_only), item(free, R.string.backup, 0).summary);
        assertFalse(item(free, R.string.backup, 0).enabled);

        buyPremium();
        ManageBackups backups = start(ManageBackups.class, null);
        ListItem auto = item(backups, R.string.backup, 0);
        assertEquals(backups.getString(R.string.automatic_backup_disabled), auto.summary);
        auto.setChecked(true);
        auto.onClick(null);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(3, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog frequency = dialogTitled(backups.getString(R.string.automatic_backup_frequency));
        // Position 2 is preselected; choosing position 1 is expected to store frequency 2.
        assertEquals(2, frequency.getListView().getCheckedItemPosition());
        choose(frequency, 1);
        press(frequency, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, settings().getInt("backup_frequency", 0));
        long next = settings().getLong("next_backup", 0);
        assertTrue(next > System.currentTimeMillis());
        assertTrue(auto.getChecked());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) backups.getSystemService(Context.ALARM_SERVICE));
        // The alarm fires at exactly the stored next_backup time.
        assertEquals(next, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(BackupReceiver.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // unchecking turns them off and cancels the alarm
        auto.setChecked(false);
        auto.onClick(null);
        // A stored 0 marks automatic backups as off; the -1 default tells an absent key apart from
        // a stored 0.
        assertEquals(0, settings().getLong("next_backup", -1));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /**
     * A due alarm with frequency 1 advances next_backup by one day from the old due time, not from
     * now. It also writes a backup named ScheduledBackup- plus a timestamp.
     */
    @Test
    public void alarmReschedulesAndRunsTheDatedBackup() throws Exception {
        talvadex("5.0.2.0");
        settings().putInt("backup_frequency", 1);
        long due = System.currentTimeMillis() - 1000;
        settings().putLong("next_backup", due);
        new BackupReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // The receiver works in the background; waiting for a recorded su command means the script
        // has been written.
        waitFor(() -> !SuRunner.commands.isEmpty());
        // For example, due = now - 1000 gives now - 1000 + 86400000 ms.
        assertEquals(due + AlarmManager.INTERVAL_DAY, settings().getLong("next_backup", 0));
        String script = FileUtils.readFile(RuntimeEnvironment.getApplication().getFileStreamPath("extendedcommand").getPath());
        assertTrue(script, script.matches("(?s).*backup_rom\\(\"/sdcard/talvadex/backup/ScheduledBackup-[\\d.-]+\"\\);.*"));
    }

    /**
     * Fetches a URL without following redirects. A non-200 reply comes back as the status code and
     * Location header, e.g. "302 /premium", or "404 null" when no Location is sent.
     */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (connection.getResponseCode() != 200)
            return connection.getResponseCode() + " " + connection.getHeaderField("Location");
        return FileUtils.readString(connection.getInputStream());
    }

    /**
     * Opens the server screen with a set Wi-Fi address, reports the web server as running, then
     * talks to a real NandroidWebServer on port 4000. The list is served freely, zips need
     * premium, and a name leaving the backup folder gets 404.
     */
    @Test
    public void backupServerServesTheListAndRestoreZips() throws Exception {
        ManageBackups backups = start(ManageBackups.class, null);
        item(backups, R.string.backup, 1).onClick(null);
        Intent intent = nextActivity(backups);
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("192.168.1.23"));
        // The screen reads its address from the Wi-Fi connection info, so it is set before start.
        shadowOf((android.net.wifi.WifiManager) backups.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        NandroidServerActivity activity = start(NandroidServerActivity.class, intent);
        assertEquals(NandroidWebServer.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(activity, NandroidWebServer.class);
        // Listing the service as running lets the screen show the running status checked below.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        waitFor(() -> text(activity, R.id.download_at).endsWith(":4000/"));
        assertEquals("http://192.168.1.23:4000/", text(activity, R.id.download_at));
        assertEquals(activity.getString(R.string.download_backups_running), text(activity, R.id.status));

        // Destroyed in finally so the server is torn down even when an assertion fails.
        ServiceController<NandroidWebServer> server = Robolectric.buildService(NandroidWebServer.class).create();
        try {
            // The tap intent of notification 55555 reopens the server screen in a new task, with
            // no PendingIntent flags.
            android.app.Notification running = shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(55555);
            assertEquals(activity.getString(R.string.download_backups_running), shadowOf(running).getContentTitle());
            assertEquals(NandroidServerActivity.class.getName(), shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(running.contentIntent).getSavedIntent().getFlags());
            assertEquals(0, shadowOf(running.contentIntent).getFlags());
            assertTrue(get("http://127.0.0.1:4000/").contains("show('index')"));
            SuRunner.output = LISTING;
            JSONObject list = new JSONObject(get("http://127.0.0.1:4000/api/backup"));
            assertEquals("weekly", list.getJSONArray("backup").getJSONObject(1).getString("name"));
            // Before premium, a zip request redirects to /premium instead of sending data.
            assertEquals("302 /premium", get("http://127.0.0.1:4000/api/backup/weekly.zip"));
            assertTrue(get("http://127.0.0.1:4000/site.js").contains("function show"));

            buyPremium();
            // A name reaching outside the backup folder through an encoded ../ gets 404 with no
            // Location.
            assertEquals("404 null", get("http://127.0.0.1:4000/api/backup/..%2Fsystem.zip"));
            // The su output becomes the backup.tar bytes inside the zip, checked below.
            SuRunner.output = "tar of weekly";
            ZipInputStream zip = new ZipInputStream(new URL("http://127.0.0.1:4000/api/backup/weekly.zip").openStream());
            ArrayList<String> names = new ArrayList<String>();
            String extendedCommand = null;
            // Reads every entry, keeping the extendedcommand text and checking the tar contents.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
                String contents = FileUtils.readString(zip);
                if (entry.getName().equals("extendedcommand"))
                    extendedCommand = contents;
                if (entry.getName().equals("backup.tar"))
                    assertEquals("tar of weekly", contents);
            }
            assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("META-INF/com/google/android/update-binary", "unzip", "extract", ".salted_hash", "backup.tar")));
            assertTrue(extendedCommand.contains("/sdcard/talvadex/backup/weekly"));
            // The zip is made by a script run through su, given the backup folder and the quoted
            // name.
            assertTrue(lastSu(), lastSu().contains("zipbackup.sh /sdcard/talvadex/backup 'weekly'"));
        }
        finally {
            server.destroy();
        }
    }

    /**
     * The older preference-based screen works on real folders: restore needs a nandroid.md5 file,
     * and rename and delete change the directories on disk.
     */
    @Test
    public void olderManageBackupsListsRestoresRenamesAndDeletes() throws Exception {
        File weekly = new File(TALVADEX, "backup/weekly");
        weekly.mkdirs();
        new File(TALVADEX, "backup/daily").mkdirs();
        com.koushikdutta.rommanager.ManageBackups backups = start(com.koushikdutta.rommanager.ManageBackups.class, null);
        assertEquals(2, backups.getPreferenceScreen().getPreferenceCount());
        // Preference order is not assumed; the row titled weekly is used at whichever index it
        // has.
        int index = "weekly".equals(backups.getPreferenceScreen().getPreference(0).getTitle().toString()) ? 0 : 1;
        android.preference.Preference rom = backups.getPreferenceScreen().getPreference(index);

        ReflectionPerformClick(rom);
        choose(dialog(), 0);
        // Without nandroid.md5 in the folder, restore is refused with the no_md5 message.
        assertEquals(backups.getString(R.string.no_md5), message(dialog()));
        new File(weekly, "nandroid.md5").createNewFile();
        ReflectionPerformClick(rom);
        choose(dialog(), 0);
        press(dialogSaying(backups.getString(R.string.confirm_restore)), AlertDialog.BUTTON_POSITIVE);
        // Either form of the restore_rom line passes: with the SDCARD: prefix or with the plain
        // /sdcard path.
        assertTrue(FileUtils.readFile(backups.getFileStreamPath("extendedcommand").getPath()).contains("restore_rom SDCARD:/talvadex/backup/weekly boot system data cache sd-ext")
            || FileUtils.readFile(backups.getFileStreamPath("extendedcommand").getPath()).contains("restore_rom /sdcard/talvadex/backup/weekly boot system data cache sd-ext"));

        ReflectionPerformClick(rom);
        choose(dialog(), 1);
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.romname)).setText("old weekly");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        // Here the folder itself is renamed on disk, which the test checks directly.
        assertTrue(new File(TALVADEX, "backup/old_weekly").isDirectory());
        assertEquals("old_weekly", rom.getTitle());

        ReflectionPerformClick(rom);
        choose(dialog(), 2);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(TALVADEX, "backup/old_weekly").exists());
        assertEquals(1, backups.getPreferenceScreen().getPreferenceCount());
    }

    /**
     * Preference.onClick is protected, so it is called by reflection; the looper then runs so the
     * dialog appears.
     */
    static void ReflectionPerformClick(android.preference.Preference preference) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(preference, "onClick");
        idle();
    }

    /**
     * Uploads the archive through UploadService and waits until the service stops itself. It then
     * lists cloud backups for the device and checks that row 0 starts the upload service.
     */
    @Test
    public void cloudBackupsListTheDevicesAndUploadTheArchive() throws Exception {
        settings().putString("account", "carol@mail.example");
        settings().putString("detected_device", "robolectric");
        // Clears the account's server entries so the uploaded backup is the first one.
        server.backups.remove("carol@mail.example");
        FileUtils.writeFile("/sdcard/talvadex/tar/upload.tgz", "archive");
        ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class).create();
        upload.get().onStart(new Intent(), 1);
        waitFor(() -> shadowOf(upload.get()).isStoppedBySelf());
        assertFalse(new File("/sdcard/talvadex/tar/upload.tgz").exists());
        // Size 7 is the length of the text "archive" written above.
        assertEquals(7, server.backups.get("carol@mail.example").getJSONObject(0).getInt("size"));

        CloudBackups cloud = start(CloudBackups.class, null);
        // Row 0 starts UploadService when clicked; the uploaded archive shows as backup-1 at row
        // 1.
        waitFor(() -> cloud.getSectionItemCount(R.string.backups_for_current_device) == 2);
        assertEquals("backup-1", item(cloud, R.string.backups_for_current_device, 1).title);
        item(cloud, R.string.backups_for_current_device, 0).onClick(null);
        assertEquals(UploadService.class.getName(), shadowOf(cloud).getNextStartedService().getComponent().getClassName());
    }
}
