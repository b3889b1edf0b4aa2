/*
 * Robolectric tests that drive the main RomManager activity through its start-up dialogs, its item
 * list, its options menu and the extras it is launched with. Each test sets settings or files
 * first, starts the screen through the AppTest helpers, and answers dialogs in the order the
 * screen raises them. It then asserts on dialog text, started activities and services, values left
 * in settings(), and the last entry of SuRunner.commands. Settings written before a start change
 * what the screen shows, so every put comes before startRomManager.
 */
package com.koushikdutta.rommanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.koushikdutta.rommanager.install.RomPackage;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

public class MainScreenTest extends AppTest {
    @Test
    public void firstRunWarnsAndCancelFinishes() throws Exception {
        // With no prior settings the first start shows the brick warning. Declining it finishes
        // the activity, and is_first_run still reads true; the default passed is also true, so an
        // absent key passes as well.
        RomManager manager = start(RomManager.class, null);
        press(dialogSaying(manager.getString(R.string.brick_warning)), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(manager.isFinishing());
        assertTrue(settings().getBoolean("is_first_run", true));
    }

    @Test
    public void startGoesFromWarningThroughRootCheckToWhatsNew() throws Exception {
        RomManager manager = start(RomManager.class, null);
        press(dialogSaying(manager.getString(R.string.brick_warning)), AlertDialog.BUTTON_POSITIVE);
        // Accepting the warning is what stores is_first_run as false.
        assertFalse(settings().getBoolean("is_first_run", true));
        // no su binary on this machine: the message, then on
        press(dialogSaying(manager.getString(R.string.no_su)), AlertDialog.BUTTON_POSITIVE);
        // One completed start has been counted once the root-check message is dismissed.
        assertEquals(1, settings().getInt("launch_count", 0));

        // the second start shows what's new, with its market buttons
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(manager.getPackageManager()).installPackage(twitter);
        RomManager second = start(RomManager.class, null);
        press(dialogSaying(manager.getString(R.string.no_su)), AlertDialog.BUTTON_POSITIVE);
        AlertDialog whatsNew = dialog();
        assertEquals(manager.getString(R.string.new_features), shadowOf(whatsNew).getTitle());
        assertEquals(manager.getString(R.string.follow_koush), whatsNew.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // The tether view inside the dialog's layout starts a market details intent. It is read
        // from the second activity, which owns the dialog.
        whatsNew.findViewById(R.id.tether).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.tether"), nextActivity(second).getData());
        press(whatsNew, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.example.rommanager"), nextActivity(second).getData());
        // The second start raises the count from 1 to 2.
        assertEquals(2, settings().getInt("launch_count", 0));
    }

    @Test
    public void recoveryLogIsOfferedAsAReport() throws Exception {
        // A recovery.log is present and whats_new is cleared before the start. The report prompt
        // is then expected after the root check and what's new.
        File log = new File(TALVADEX, "recovery.log");
        FileUtils.writeFile(log, "E: can't mount /sdcard");
        settings().putString("whats_new", null);
        RomManager manager = startRomManager(null);
        press(dialogSaying(manager.getString(R.string.no_su)), AlertDialog.BUTTON_POSITIVE);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);   // what's new: OK
        AlertDialog report = dialogSaying(manager.getString(R.string.report_error_message));
        File sent = new File(TALVADEX, "report.log");
        // By the time the prompt is shown the log is no longer at its first path, and report.log
        // exists in its place.
        assertFalse(log.exists());
        assertTrue(sent.exists());
        press(report, AlertDialog.BUTTON_POSITIVE);
        // The started activity carries the send intent under EXTRA_INTENT, the way a chooser wraps
        // one. Its stream is the moved report.log, not the original file.
        Intent email = nextActivity(manager).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Uri.fromFile(sent), email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void listShowsTwelveItemsInFiveSectionsWithSummaries() throws Exception {
        // These four values are read at start, so they must be stored before startRomManager to
        // reach the summaries below.
        settings().putBoolean("is_talvadex", true);
        settings().putString("current_recovery_version", "5.0.2.0");
        settings().putString("alternate_recovery_name", "Alternate Recovery 1.0");
        settings().putString("alternate_recovery_url", "https://manifest.example/recoveries/alternate-robolectric.img");
        RomManager manager = startRomManager(null);
        assertEquals(5, manager.adapter.sections.size());
        int items = 0;
        // Each value in adapter.sections is cast to ItemAdapter and its getCount added, so 12 is
        // the total across the 5 sections.
        for (Object section: manager.adapter.sections.values())
            items += ((ItemAdapter) section).getCount();
        assertEquals(12, items);
        assertEquals(String.format(manager.getString(R.string.recovery_talvadex_yours), "5.0.2.0"), manager.findItem(R.string.flash_recovery).summary);
        assertEquals("Alternate Recovery 1.0", manager.findItem(R.string.flash_alternate).summary);
        assertTrue(manager.findItem(R.string.flash_alternate).enabled);
        assertTrue(manager.getTitle().toString().startsWith(manager.getString(R.string.app_name) + " v"));
        // With no purchase recorded, the title lacks the premium name and download_rom shows the
        // premium prompt.
        assertEquals(manager.getString(R.string.download_rom_premium), manager.findItem(R.string.download_rom).summary);

        // a tap reaches the item: reboot asks first
        manager.listView.performItemClick(null, 2, 0);
        assertEquals(manager.getString(R.string.confirm_reboot), message(dialog()));
    }

    @Test
    public void premiumTitleOnceBillingFindsThePurchase() throws Exception {
        // The donation purchase is registered under this device's id before the start. idle() then
        // lets billing answer, so the title switches to app_name_premium and the download_rom
        // summary is cleared.
        com.talvadex.billing.BillingService.addPurchase(Helper.getSafeDeviceId(org.robolectric.RuntimeEnvironment.getApplication()), "donation", null);
        RomManager manager = startRomManager(null);
        idle();
        assertTrue(manager.getTitle().toString().startsWith(manager.getString(R.string.app_name_premium) + " v"));
        assertNull(manager.findItem(R.string.download_rom).summary);
    }

    @Test
    public void backgroundWorkerCopiesTheAssets() throws Exception {
        RomManager manager = startRomManager(null);
        final File script = new File(manager.getFilesDir(), "fix_permissions");
        // The asset copy runs in the background, so the test polls until fix_permissions exists
        // rather than checking right after start.
        waitFor(() -> script.exists());
        assertTrue(FileUtils.readFile(script.getPath()).contains("packages.list"));
    }

    @Test
    public void menuItemsReachTheirListeners() throws Exception {
        RomManager manager = startRomManager(null);
        // A file under download/ stands in for cached data. The clear_cache confirmation must be
        // accepted before it is deleted.
        File cached = new File(TALVADEX, "download/old.zip");
        FileUtils.writeFile(cached, "old");
        clickMenu(manager, R.id.clear_cache);
        press(dialogSaying(manager.getString(R.string.clear_cache_confirm)), AlertDialog.BUTTON_POSITIVE);
        assertFalse(cached.exists());

        clickMenu(manager, R.id.settings);
        assertEquals(SettingsScreen.class.getName(), nextActivity(manager).getComponent().getClassName());

        // clickMenu returns the menu, which lets the test check the donate item's title after the
        // click.
        android.view.Menu menu = clickMenu(manager, R.id.donate);
        Intent buy = nextActivity(manager);
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(manager.getString(R.string.buy_premium), menu.findItem(R.id.donate).getTitle());

        // Without a purchase, web_connect only shows premium_only.
        clickMenu(manager, R.id.web_connect);
        assertEquals(manager.getString(R.string.premium_only), message(dialog()));

        // The override entry warns first; accepting leads to the same confirm_device picker used
        // for flashing.
        clickMenu(manager, R.id.flash_override);
        assertEquals(manager.getString(R.string.flash_recovery_override), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        dialogTitled(manager.getString(R.string.confirm_device));
    }

    @Test
    public void startIntentsPromptInstallTellNoUpdateAndOfferCancel() throws Exception {
        // A VIEW intent for a zip file gets the restart_and_install prompt.
        RomManager manager = startRomManager(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/rom.zip"))));
        assertEquals(manager.getString(R.string.restart_and_install), shadowOf(dialog()).getTitle());

        // A RomPackage with one file and one extra zip is passed as the rompackage extra.
        // Accepting the prompt runs a su script in which "/sdcard/talvadex/download/a" appears as
        // "--update_package=SDCARD:/talvadex/download/a".
        RomPackage rp = new RomPackage();
        rp.getFiles().add("/sdcard/talvadex/download/a");
        rp.zipFiles = new ArrayList<String>();
        rp.zipFiles.add("/sdcard/extra.zip");
        manager = startRomManager(new Intent().putExtra("rompackage", rp));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // This calls the local helper below, not the SuRunner class.
        String script = SuRunner();
        assertTrue(script, script.contains("--update_package=SDCARD:/talvadex/download/a"));

        manager = startRomManager(new Intent().putExtra("noupdate", true));
        assertEquals(manager.getString(R.string.no_update), message(dialog()));

        manager = startRomManager(new Intent().putExtra("cancel_download_prompt", true));
        // Accepting the download_in_progress prompt starts a service whose cancel_download extra
        // is true.
        press(dialogSaying(manager.getString(R.string.download_in_progress)), AlertDialog.BUTTON_POSITIVE);
        Intent cancel = shadowOf(manager).getNextStartedService();
        assertTrue(cancel.getBooleanExtra("cancel_download", false));
    }

    /**
     * Returns the newest entry of SuRunner.commands. On an empty list the get(-1) throws
     * IndexOutOfBoundsException, so call it only after a su command has run. The class is named in
     * full because this method shares its name.
     */
    static String SuRunner() {
        java.util.List<String> commands = com.koushikdutta.su.SuRunner.commands;
        return commands.get(commands.size() - 1);
    }
}
