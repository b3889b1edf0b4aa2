/*
 * Robolectric tests for the recovery flows. They cover picking a device from the manifest,
 * downloading and flashing an image or an update zip, rebooting into recovery, alternate and
 * legacy recoveries, the purchased touch recovery, SD partitioning, fix permissions, and the
 * ListDevicesActivity and FlashRecoveryActivity screens. Tests steer each flow by answering
 * dialogs and setting settings and the static SuRunner fields exitCode and output. They then
 * assert on settings values, dialog text and the shell text read back from SuRunner.commands.
 * Static SuRunner state set in a test stays set for its later steps, so exitCode is put back to 0
 * before a following success path.
 */
package com.koushikdutta.rommanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.koushikdutta.rommanager.recovery.FlashRecoveryActivity;
import com.koushikdutta.rommanager.recovery.ListDevicesActivity;
import com.koushikdutta.su.SuRunner;
import com.talvadex.billing.BillingService;

import java.io.File;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecoveryTest extends AppTest {
    /** RomManager for a phone whose TalvaDex recovery is known, once the device manifest is read. */
    RomManager recoveryInstalled() throws Exception {
        talvadex("3.0.2.4");
        final RomManager manager = startRomManager(null);
        // The manifest is read off the test thread, so this polls until touchRecoveryVersion and
        // items are both set before looking for the prompt.
        waitFor(() -> manager.touchRecoveryVersion != null && manager.items != null);
        press(dialogSaying(manager.getString(R.string.update_recovery_available)), AlertDialog.BUTTON_POSITIVE);
        return manager;
    }

    static String lastSu() {
        // Throws IndexOutOfBoundsException if no su command has been recorded yet.
        return SuRunner.commands.get(SuRunner.commands.size() - 1);
    }

    /** The contents of the image the last su command flashed. */
    static String flashed(RomManager manager) throws Exception {
        // The group captures the token between "flash_image recovery " and " ;". For example
        // "flash_image recovery /a/r.img ;" yields "/a/r.img". The assertTrue message prints the
        // whole command if nothing matches.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("flash_image recovery (\\S+) ;").matcher(lastSu());
        assertTrue(lastSu(), m.find());
        return FileUtils.readFile(m.group(1));
    }

    /**
     * Each download in these flows is preceded by this prompt, and accepting it lets the download
     * go on.
     */
    void acceptWifiPrompt(RomManager manager) throws Exception {
        press(dialogSaying(manager.getString(R.string.wifi_recommended)), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void flashRecoveryPicksTheDeviceDownloadsAndFlashes() throws Exception {
        RomManager manager = startRomManager(null);
        // Selecting the item with a null view opens the device picker, which lists only "Example
        // Phone" here.
        manager.findItem(R.string.flash_recovery).onSelected(null);
        dialogTitled(manager.getString(R.string.confirm_device));
        assertArrayEquals(new CharSequence[] { "Example Phone" }, shadowOf(dialog()).getItems());
        choose(dialog(), 0);
        // Choosing the device stores its key and records that its recovery is not read-only.
        assertEquals("robolectric", settings().getString("detected_device"));
        assertFalse(settings().getBoolean("readonly_recovery", true));
        acceptWifiPrompt(manager);
        dialogSaying(manager.getString(R.string.flash_recovery_success));
        // The flashed file holds a placeholder naming the image that was fetched.
        assertEquals("placeholder recovery image: recovery-talvadex-5.0.2.0-robolectric.img\n", flashed(manager));
        assertEquals("5.0.2.0", settings().getString("current_recovery_version"));
        assertTrue(settings().getBoolean("is_talvadex", false));
        waitFor(() -> manager.touchRecoveryVersion != null);
        assertEquals("https://manifest.example/recoveries/recovery-talvadex-%s-%s.img", manager.urlTemplate);
        assertTrue(manager.findItem(R.string.flash_recovery).summary.startsWith(String.format(manager.getString(R.string.recovery_talvadex_yours), "5.0.2.0")));
    }

    @Test
    public void readOnlyRecoveryGoesThroughTheUpdateZip() throws Exception {
        // superuser is set before the start, and refreshDeviceList is called directly. The test
        // polls until the picker has items because the list arrives asynchronously.
        settings().putBoolean("superuser", true);
        RomManager manager = startRomManager(null);
        manager.refreshDeviceList();
        waitFor(() -> items(dialog()) != null);
        assertEquals("Example Tablet", shadowOf(dialog()).getItems()[1]);
        choose(dialog(), 1);
        // Picking the tablet stores its own reboot command in reboot_recovery.
        assertEquals("reboot-tablet recovery ;", settings().getString("reboot_recovery"));
        acceptWifiPrompt(manager);
        // A read-only recovery reports download_recovery_success rather than a flash, and its su
        // command writes into /sdcard/update.zip.
        dialogSaying(manager.getString(R.string.download_recovery_success));
        assertTrue(lastSu(), lastSu().contains("> /sdcard/update.zip"));
        assertEquals("5.0.2.0", settings().getString("current_recovery_version"));
    }

    @Test
    public void downloadErrorAndUnsupportedDevice() throws Exception {
        RomManager manager = startRomManager(null);
        manager.urlTemplate = "https://manifest.example/recoveries/missing-%s-%s.img";
        // The template now points at a missing image, ".../missing-1.0-robolectric.img" once
        // formatted, so the download ends in flash_recovery_error.
        manager.downloadRecoveryAuto("1.0", String.format(manager.urlTemplate, "1.0", "robolectric"), true);
        acceptWifiPrompt(manager);
        dialogSaying(manager.getString(R.string.flash_recovery_error));

        manager.refreshDeviceList();
        waitFor(() -> items(dialog()) != null);
        choose(dialog(), 0);
        settings().putString("detected_device", null);
        // a device the manifest does not list is offered as unsupported
        DeviceListCallback list = new DeviceListCallback(manager, true);
        File manifest = new File(manager.getFilesDir(), "devices.js");
        FileUtils.writeFile(manifest, "{'version':'5.0.2.0','recovery_url':'a','recovery_zip_url':'b','devices':[{'key':'other','name':'Other'}]}");
        list.onSuccess(manifest.getPath());
        String model = android.os.SystemProperties.get("ro.product.model");
        // With no listed match, the picker offers just this phone's ro.product.model.
        assertArrayEquals(new CharSequence[] { model }, items(dialog()));
        choose(dialog(), 0);
        AlertDialog unsupported = dialog();
        assertEquals(manager.getString(R.string.not_officially_supported, model), message(unsupported));
        // Declining the unsupported warning leads to sorry_no_talvadex, formatted with the same
        // model.
        press(unsupported, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(manager.getString(R.string.sorry_no_talvadex, model), message(dialog()));

        // a copy script that fails is an error, and no recovery is recorded as installed
        SuRunner.exitCode = 1;
        new RunnableTask(manager, "https://manifest.example/recoveries/recovery-talvadex-5.0.2.0-tablet.zip", false, "5.0.2.0").run();
        dialogSaying(manager.getString(R.string.script_error));
        // A failed script leaves current_recovery_version unset.
        assertNull(settings().getString("current_recovery_version"));

        // a listed device without a version of its own gets the manifest's
        SuRunner.exitCode = 0;
        FileUtils.writeFile(manifest, "{'version':'5.0.2.0','recovery_url':'https://manifest.example/recoveries/recovery-talvadex-%s-%s.img','recovery_zip_url':'b','devices':[{'key':'robolectric','name':'Example Phone'}]}");
        list.onSuccess(manifest.getPath());
        choose(dialog(), 0);
        acceptWifiPrompt(manager);
        dialogSaying(manager.getString(R.string.flash_recovery_success));
        assertEquals("5.0.2.0", settings().getString("current_recovery_version"));
    }

    @Test
    public void rebootIntoRecoveryUsesTheStoredCommandElseReboot() throws Exception {
        RomManager manager = startRomManager(null);
        manager.findItem(R.string.reboot_recovery).onSelected(null);
        press(dialogSaying(manager.getString(R.string.confirm_reboot_alternate, "Recovery")), AlertDialog.BUTTON_POSITIVE);
        // With no stored command, the default runs "reboot recovery" and then the reboot binary in
        // the files directory, in one line ending with a newline.
        assertEquals(" reboot recovery ; " + manager.getFilesDir() + "/reboot recovery ; \n", lastSu());

        // A stored reboot_recovery replaces the whole default and is sent as-is plus a newline.
        settings().putString("reboot_recovery", "reboot-tablet recovery ;");
        manager.findItem(R.string.reboot_recovery).onSelected(null);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("reboot-tablet recovery ;\n", lastSu());

        // A non-zero exit from the reboot command is shown as script_error.
        SuRunner.exitCode = 1;
        manager.findItem(R.string.reboot_recovery).onSelected(null);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(manager.getString(R.string.script_error), message(dialog()));
    }

    @Test
    public void touchRecoveryNeedsAPurchase() throws Exception {
        RomManager manager = recoveryInstalled();
        // A long click on the flash item is how touch recovery is requested, and idle() lets
        // billing report no purchase.
        manager.findItem(R.string.flash_recovery).onLongClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
        // The purchase screen is started for result with code 1004, product touchrecovery, and the
        // device key as developer payload.
        assertEquals(1004, request.requestCode);
        Intent buy = request.intent;
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("touchrecovery", buy.getStringExtra("productId"));
        assertEquals("robolectric", buy.getStringExtra("developerPayload"));

        // The purchase is added with the same product and payload, so the next check finds it.
        BillingService.addPurchase(Helper.getSafeDeviceId(manager), "touchrecovery", "robolectric");
        manager.findItem(R.string.flash_talvadex_touch).onSelected(null);
        idle();
        acceptWifiPrompt(manager);
        dialogSaying(manager.getString(R.string.flash_recovery_success));
        assertEquals("placeholder recovery image: recovery-talvadex-touch-5.8.0.0-robolectric.img\n", flashed(manager));
        assertTrue(settings().getBoolean("is_touch", false));
        assertEquals("5.8.0.0", settings().getString("current_recovery_version"));
    }

    @Test
    public void alternateLegacyAndOverride() throws Exception {
        RomManager manager = recoveryInstalled();
        assertTrue(manager.findItem(R.string.flash_alternate).enabled);
        manager.findItem(R.string.flash_alternate).onSelected(null);
        press(dialogSaying(manager.getString(R.string.flash_alternate_warning)), AlertDialog.BUTTON_POSITIVE);
        acceptWifiPrompt(manager);
        dialogSaying(manager.getString(R.string.flash_alternate_recovery_success));
        // Flashing the alternate clears is_talvadex and records the alternate's name as the
        // version.
        assertFalse(settings().getBoolean("is_talvadex", true));
        assertEquals("Alternate Recovery 1.0", settings().getString("current_recovery_version"));

        manager.findItem(R.string.flash_legacy_and_experimental).onSelected(null);
        AlertDialog versions = dialog();
        assertArrayEquals(new CharSequence[] { "3.0.2.4", "4.0.1.5" }, shadowOf(versions).getItems());
        choose(versions, 1);
        press(versions, AlertDialog.BUTTON_POSITIVE);
        acceptWifiPrompt(manager);
        dialogSaying(manager.getString(R.string.flash_recovery_success));
        assertEquals("4.0.1.5", settings().getString("current_recovery_version"));

        clickMenu(manager, R.id.flash_override);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        dialogTitled(manager.getString(R.string.confirm_device));
        choose(dialog(), 0);
        assertEquals(manager.getString(R.string.confirm_version), shadowOf(dialog()).getTitle());
        // In the confirm_version list, index 1 stores the literal "5.X.X.X" and shows the
        // overriden message without flashing.
        choose(dialog(), 1);
        assertEquals("5.X.X.X", settings().getString("current_recovery_version"));
        assertEquals(manager.getString(R.string.overriden), message(dialog()));
    }

    @Test
    public void partitionSdCardRunsTheRecoveryScript() throws Exception {
        RomManager manager = recoveryInstalled();
        manager.findItem(R.string.partition_sdcard).onSelected(null);
        AlertDialog ext = dialog();
        // Ext size index 3 and swap index 2 end up as "512M" and "64M" in the run_program line
        // checked below.
        choose(ext, 3);
        press(ext, AlertDialog.BUTTON_POSITIVE);
        AlertDialog swap = dialog();
        assertEquals(manager.getString(R.string.partition_swap_size), shadowOf(swap).getTitle());
        choose(swap, 2);
        press(swap, AlertDialog.BUTTON_POSITIVE);
        press(dialogSaying(manager.getString(R.string.partition_sdcard_warning)), AlertDialog.BUTTON_POSITIVE);
        String su = lastSu();
        // The command first sources preparepartition.sh, then copies the extendedcommand file into
        // /cache/recovery, then reboots into recovery.
        assertTrue(su, su.startsWith(". " + manager.getFilesDir() + "/preparepartition.sh ; "));
        assertTrue(su, su.contains("cat " + manager.getFileStreamPath("extendedcommand") + " > /cache/recovery/extendedcommand ; "));
        assertTrue(su, su.contains("reboot recovery"));
        assertTrue(FileUtils.readFile(manager.getFileStreamPath("extendedcommand").getPath()).contains("run_program(\"/cache/dopartition.sh\", \"512M\", \"64M\");"));
    }

    @Test
    public void fixPermissionsShowsTheScriptsOutput() throws Exception {
        RomManager manager = startRomManager(null);
        manager.findItem(R.string.fix_permissions).onSelected(null);
        press(dialogSaying(manager.getString(R.string.confirm_fix_permissions)), AlertDialog.BUTTON_POSITIVE);
        Intent intent = nextActivity(manager);
        // SuRunner.output is set before ScriptRunner starts, so its script run returns these two
        // lines.
        SuRunner.output = "com.example.one\ncom.example.two\n";
        ScriptRunner runner = start(ScriptRunner.class, intent);
        dialogSaying(manager.getString(R.string.fix_permissions_done));
        assertEquals(manager.getFilesDir() + "/fix_permissions\n", lastSu());
        // The output view shows a leading newline and the lines without the trailing newline:
        // "com.example.one\ncom.example.two\n" becomes "\ncom.example.one\ncom.example.two".
        assertEquals("\ncom.example.one\ncom.example.two", runner.outputView.getText().toString());
        assertEquals(manager.getString(R.string.fixing_permissions), runner.getTitle());
    }

    @Test
    public void recoveryFailureErasesAndRefreshes() throws Exception {
        File download = new File(TALVADEX, "download/x");
        FileUtils.writeFile(download, "x");
        // A cached download plus .recoverycheckpoint, with is_talvadex set, make the start offer
        // recovery_try_fix.
        new File(TALVADEX, ".recoverycheckpoint").createNewFile();
        settings().putBoolean("is_talvadex", true);
        RomManager manager = startRomManager(null);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);   // the root check, then what's new
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        press(dialogSaying(manager.getString(R.string.recovery_try_fix)), AlertDialog.BUTTON_POSITIVE);
        // Accepting deletes the cached download, sets erase_recovery and goes straight to the
        // device picker. The flash command then includes the erase_image step.
        assertFalse(download.exists());
        assertTrue(settings().getBoolean("erase_recovery", false));
        dialogTitled(manager.getString(R.string.confirm_device));
        choose(dialog(), 0);
        acceptWifiPrompt(manager);
        dialogSaying(manager.getString(R.string.flash_recovery_success));
        assertTrue(lastSu().contains(manager.getFilesDir() + "/erase_image recovery ; "));
    }

    @Test
    public void listDevicesMatchesThisPhoneAndFlashes() throws Exception {
        ListDevicesActivity list = start(ListDevicesActivity.class, null);
        // The device list loads asynchronously, so the test polls until the unsupported section
        // holds its one row.
        waitFor(() -> list.getSectionItemCount(R.string.unsupported_device) == 1);
        ListItem phone = item(list, "Example", 0);
        assertEquals(2, ((ActivityBase) list).adapter.sections.size());
        phone.onClick(null);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the device starts FlashRecoveryActivity for result, passing the manifest's
        // recovery URL template unformatted.
        Intent flash = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("https://manifest.example/recoveries/recovery-talvadex-%s-%s.img", flash.getStringExtra("recovery_url"));

        FlashRecoveryActivity flasher = start(FlashRecoveryActivity.class, flash);
        ListItem flashItem = item(flasher, R.string.flash_recovery, 0);
        flashItem.onClick(null);
        // The flash runs off the test thread, so this polls until the success message appears.
        waitFor(() -> dialog() != null && flasher.getString(R.string.flash_recovery_success).equals(message(dialog())));
        assertTrue(lastSu(), lastSu().contains("flash_image recovery "));
        assertEquals("5.0.2.0", settings().getString("current_recovery_version"));
        assertTrue(new File(TALVADEX, ".settings").exists());
        // the touch checkbox asks billing, which finds no purchase
        ListItem touch = item(flasher, R.string.recovery, 1);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        touch.setChecked(true);
        touch.onClick(null);
        idle();
        assertEquals(BuyActivity.class.getName(), shadowOf(flasher).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // idle() lets billing answer; with no purchase, BuyActivity is started and the checkbox is
        // turned back off.
        assertFalse(touch.getChecked());

        // installed extras: TWRP is recorded as the alternate recovery
        ListDevicesActivity twrp = start(ListDevicesActivity.class, new Intent().putExtra("installed", "twrp"));
        waitFor(() -> twrp.getSectionItemCount(R.string.unsupported_device) == 1);
        item(twrp, "Example", 0).onClick(null);
        press(dialogSaying(twrp.getString(R.string.overriden)), AlertDialog.BUTTON_POSITIVE);
        assertEquals("TWRP", settings().getString("alternate_recovery_name"));
        assertTrue(twrp.isFinishing());
    }

    @Test
    public void readOnlyRecoveryFlashesItsZipThroughTheNewerScreens() throws Exception {
        ListDevicesActivity list = start(ListDevicesActivity.class, null);
        waitFor(() -> list.getSectionItemCount(R.string.unsupported_device) == 1);
        // Showing all devices asks for confirmation first; after that, index 1 under "Example" is
        // the read-only tablet.
        clickMenu(list, list.getString(R.string.show_all_devices));
        press(dialogSaying(list.getString(R.string.show_all_warning)), AlertDialog.BUTTON_POSITIVE);
        item(list, "Example", 1).onClick(null);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        FlashRecoveryActivity flasher = start(FlashRecoveryActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        item(flasher, R.string.flash_recovery, 0).onClick(null);
        waitFor(() -> dialog() != null && flasher.getString(R.string.flash_recovery_success).equals(message(dialog())));
        // The group captures the path after "FILE=" that the command later writes to
        // /sdcard/update.zip; its content names the tablet zip.
        java.util.regex.Matcher zip = java.util.regex.Pattern.compile("FILE=(\\S+) ; .* > /sdcard/update.zip").matcher(lastSu());
        assertTrue(lastSu(), zip.find());
        assertEquals("placeholder recovery image: recovery-talvadex-5.0.2.0-tablet.zip\n", FileUtils.readFile(zip.group(1)));
    }

    static String command(FlashRecoveryActivity flasher) {
        // Reads the private mFlashRecoveryCommand by reflection, the command text the screen has
        // built from its current options.
        return org.robolectric.util.ReflectionHelpers.getField(flasher, "mFlashRecoveryCommand");
    }

    @Test
    public void flashRecoveryDeveloperOptionsChangeTheCommand() throws Exception {
        // The stub manifest is read by a path relative to the working directory. The intent takes
        // its first device plus both URL templates.
        JSONObject devices = new JSONObject(FileUtils.readFile("stubs/server/data/ROMManagerManifest/devices.js"));
        Intent flash = new Intent().putExtra("device", devices.getJSONArray("devices").getJSONObject(0).toString())
            .putExtra("recovery_url", devices.getString("recovery_url")).putExtra("recovery_zip_url", devices.getString("recovery_zip_url"));
        // erase_recovery is stored before the start, and developer_mode then reveals the extra
        // rows: erase at index 2, zip at 3, legacy at 4.
        settings().putBoolean("erase_recovery", true);
        FlashRecoveryActivity flasher = start(FlashRecoveryActivity.class, flash);
        clickMenu(flasher, flasher.getString(R.string.developer_mode));
        ListItem erase = item(flasher, R.string.recovery, 2);
        assertEquals(flasher.getString(R.string.erase_recovery), erase.title);
        erase.setChecked(true);
        erase.onClick(null);
        assertTrue(command(flasher), command(flasher).contains("erase_image recovery ; "));

        item(flasher, R.string.recovery, 4).onClick(null);
        choose(dialogTitled(flasher.getString(R.string.flash_legacy_and_experimental)), 1);
        assertEquals("https://manifest.example/recoveries/recovery-talvadex-4.0.1.5-robolectric.img", org.robolectric.util.ReflectionHelpers.getField(flasher, "recoveryUrl"));

        ListItem zip = item(flasher, R.string.recovery, 3);
        zip.setChecked(true);
        zip.onClick(null);
        assertFalse(erase.enabled);
        assertEquals(flasher.getString(R.string.erase_recovery_off), erase.summary);
        // Checking the zip option disables the erase row and switches the command to copying $FILE
        // into /sdcard/update.zip.
        assertTrue(command(flasher), command(flasher).contains("cat $FILE > /sdcard/update.zip"));
        // the zip option unchecked the erase row, so the stored erase setting no longer counts
        assertFalse(command(flasher), command(flasher).contains("erase_image"));
        assertEquals("https://manifest.example/recoveries/recovery-talvadex-4.0.1.5-robolectric.zip", org.robolectric.util.ReflectionHelpers.getField(flasher, "recoveryUrl"));

        // a phone that is not listed is offered as not officially supported
        ListDevicesActivity list = start(ListDevicesActivity.class, null);
        waitFor(() -> list.getSectionItemCount(R.string.unsupported_device) == 1);
        // Row 0 of the unsupported section is this phone, and clicking it shows
        // not_officially_supported formatted with its model.
        item(list, R.string.unsupported_device, 0).onClick(null);
        String model = android.os.SystemProperties.get("ro.product.model");
        assertEquals(list.getString(R.string.not_officially_supported, model), message(dialog()));
    }
}
