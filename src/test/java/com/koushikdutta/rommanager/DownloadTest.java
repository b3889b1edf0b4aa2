/*
 * Drives the ROM download screens and DownloadService under Robolectric against stub manifest
 * data, one user flow per test: the developer list, filtering one developer's ROMs, the licence
 * check, building a RomPackage from the detail dialogs, ratings, downloading, the update check,
 * the preference-based screens and a scanned link. Each test opens screens through the base
 * helpers and waits on background loads with waitFor. It then drives menus and dialogs directly
 * and reads the result from the next started activity or service, the saved settings, the stub
 * server's recorded downloads and ratings, or the su command log. romList and rom build the extras
 * a list screen passes on, so a later screen can be opened on its own.
 */
package com.koushikdutta.rommanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.koushikdutta.rommanager.download.DeveloperList;
import com.koushikdutta.rommanager.download.RomDownloadActivity;
import com.koushikdutta.rommanager.download.RomList;
import com.koushikdutta.rommanager.install.RomPackage;
import com.koushikdutta.rommanager.install.RomPart;
import com.talvadex.billing.BillingService;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {
    /**
     * Builds the extras a developer list hands to RomList: the manifest URL is the stub path for
     * that developer, "free" is true only for "freedev", and name and id both carry the developer
     * string. For example romList("nobody") points at .../developers/nobody.js, which the
     * filtering test expects to end in the unavailable-manifest dialog.
     */
    static Intent romList(String developer) {
        return new Intent().putExtra("manifest_url", "http://manifests.example/developers/" + developer + ".js")
            .putExtra("free", "freedev".equals(developer)).putExtra("name", developer).putExtra("id", developer);
    }

    /**
     * Returns one ROM entry in the form a list screen puts into the "rom" extra, read from the
     * stub manifest file on disk rather than fetched, so detail tests can start
     * RomDownloadActivity without loading a list first.
     */
    static JSONObject rom(String developer, String name) throws Exception {
        org.json.JSONArray roms = new JSONObject(FileUtils.readFile("stubs/server/data/developers/" + developer + ".js")).getJSONArray("roms");
        // Linear scan that returns the first entry whose name matches exactly; any later entry
        // with the same name is never reached.
        for (int i = 0; i < roms.length(); i++) {
            if (roms.getJSONObject(i).getString("name").equals(name))
                return roms.getJSONObject(i);
        }
        // Reaching here means the stub manifest has no ROM of that name, so the test fails with
        // the name as its message instead of passing a null entry on.
        throw new AssertionError(name);
    }

    @Test
    public void downloadRomOpensTheDeveloperListInSectionsAndSorts() throws Exception {
        talvadex("5.0.2.0");
        RomManager manager = startRomManager(null);
        // Menu entries are fired through onSelected with no view, and the navigation they cause is
        // read back as the next started intent.
        manager.findItem(R.string.download_rom).onSelected(null);
        Intent intent = nextActivity(manager);
        assertEquals(DeveloperList.class.getName(), intent.getComponent().getClassName());
        // The captured intent is started by hand, since Robolectric records started activities
        // instead of launching them.
        DeveloperList list = start(DeveloperList.class, intent);
        // Sections fill after the developer list loads in the background; only the free section is
        // polled, and the featured and premium sections are read straight after it.
        waitFor(() -> list.getSectionItemCount(R.string.free_header) > 0);
        assertEquals("Featured Developer", item(list, R.string.featured, 0).title);
        assertEquals("Premium Developer", item(list, R.string.premium_header, 0).title);
        assertEquals("Free Developer", item(list, R.string.free_header, 0).title);

        // The chosen sort order is saved as the "developer_sort" setting, with "downloads" stored
        // for sort-by-downloads.
        clickMenu(list, list.getString(R.string.sort_by_downloads));
        assertEquals("downloads", settings().getString("developer_sort"));
        // Clicking a developer hands on the same extras romList("freedev") builds, so the URL and
        // free flag checked below match that helper.
        item(list, R.string.free_header, 0).onClick(null);
        Intent roms = nextActivity(list);
        assertEquals(RomList.class.getName(), roms.getComponent().getClassName());
        assertEquals("http://manifests.example/developers/freedev.js", roms.getStringExtra("manifest_url"));
        assertTrue(roms.getBooleanExtra("free", false));
    }

    @Test
    public void romListFiltersByDeviceVisibilityWhitelistAndDeveloperMode() throws Exception {
        // The detected device key decides which entries pass the device filter, so every count
        // below depends on it and on the stub manifest.
        settings().putString("detected_device", "robolectric");
        RomList list = start(RomList.class, romList("freedev"));
        // Without the superuser setting the ROMs section holds three entries, the third a
        // developer build that is listed but disabled; the same manifest yields six once the
        // setting is on.
        waitFor(() -> list.getSectionItemCount(R.string.roms) > 0);
        assertEquals("Free ROM 1.0", item(list, R.string.roms, 0).title);
        assertEquals("Developer ROM", item(list, R.string.roms, 2).title);
        assertFalse(item(list, R.string.roms, 2).enabled);
        assertEquals(3, list.getSectionItemCount(R.string.roms));
        // Sections can be named by the manifest itself, as "Nightlies" is, alongside ones named by
        // string resources.
        assertEquals("Free ROM 1.1", item(list, "Nightlies", 0).title);
        assertEquals("Example Tool", item(list, R.string.android_apps, 0).title);
        android.view.Menu menu = optionsMenu(list);
        assertTrue(menu.findItem(R.id.donate).isVisible());
        // The homepage entry starts a view of the developer's homepage URL, taken from the
        // manifest.
        menu.performIdentifierAction(R.id.developer_homepage, 0);
        assertEquals(Uri.parse("http://manifests.example/home/freedev"), nextActivity(list).getData());

        // The whole ROM object goes on as a JSON string in the "rom" extra; only its name is
        // checked here.
        item(list, R.string.roms, 0).onClick(null);
        Intent details = nextActivity(list);
        assertEquals(RomDownloadActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Free ROM 1.0", new JSONObject(details.getStringExtra("rom")).getString("name"));

        settings().putBoolean("superuser", true);
        RomList all = start(RomList.class, romList("freedev"));
        waitFor(() -> all.getSectionItemCount(R.string.roms) > 0);
        assertEquals(6, all.getSectionItemCount(R.string.roms));

        // Loading this developer's manifest fails and the list shows manifests_unavailable;
        // confirming that dialog finishes the activity.
        RomList missing = start(RomList.class, romList("nobody"));
        press(dialogSaying(missing.getString(R.string.manifests_unavailable)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void premiumDeveloperNeedsALicenceToDownload() throws Exception {
        // With no premium licence, a premium developer's list still loads but warns by toast as
        // soon as it opens.
        RomList list = start(RomList.class, romList("premiumdev"));
        assertEquals(list.getString(R.string.premium_required_to_download), ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getSectionItemCount(R.string.roms) > 0);
        item(list, R.string.roms, 0).onClick(null);
        RomDownloadActivity details = start(RomDownloadActivity.class, nextActivity(list));
        // Clears the toast left from opening the list, so the next check proves the download
        // button raises its own.
        ShadowToast.reset();
        details.findViewById(R.id.download).performClick();
        assertEquals(list.getString(R.string.premium_required_to_download), ShadowToast.getTextOfLatestToast());
        // The refused download starts no service, so nothing reaches DownloadService.
        assertNull(shadowOf(details).getNextStartedService());
    }

    @Test
    public void romDetailsAssembleChoicesAndAddonsIntoThePackage() throws Exception {
        // Starts the detail screen straight from the stub manifest entry, with the id and free
        // flag a free developer's list would pass.
        Intent intent = new Intent().putExtra("rom", rom("freedev", "Free ROM 1.1").toString()).putExtra("id", "freedev").putExtra("free", true);
        RomDownloadActivity details = start(RomDownloadActivity.class, intent);
        assertEquals("Free ROM 1.1", details.getTitle());
        // Download walks the ROM's choice dialogs and then the add-on list before any service
        // starts.
        details.findViewById(R.id.download).performClick();
        AlertDialog kernel = dialogTitled("Kernel");
        // Index 1 of the Kernel choice is the fast kernel, which becomes parts[1] below.
        choose(kernel, 1);
        press(kernel, AlertDialog.BUTTON_POSITIVE);
        AlertDialog addons = dialogTitled(details.getString(R.string.rom_addons));
        shadowOf(addons).clickOnItem(0);
        shadowOf(addons).clickOnItem(1);
        // the wallpapers pack names no file, so it is left out
        shadowOf(addons).clickOnItem(2);
        press(addons, AlertDialog.BUTTON_POSITIVE);
        // The package holds parts[0], the ROM itself with the developer homepage as referer, then
        // parts[1], the chosen kernel, then the picked add-ons in list order, apps and then
        // themes: 1 + 1 + 2 gives four parts. The themes part lists the stub zips URL second.
        Intent download = shadowOf(details).getNextStartedService();
        RomPackage rp = download.getParcelableExtra("rompackage");
        assertEquals("Free ROM 1.1", rp.getName());
        assertEquals(4, rp.getParts().length);
        assertEquals("http://manifests.example/zips/themes.zip", rp.getParts()[3].getUrls().get(1));
        assertEquals("http://manifests.example/zips/kernel-fast.zip", rp.getParts()[1].getUrls().get(0));
        assertEquals("http://manifests.example/zips/apps.zip", rp.getParts()[2].getUrls().get(0));
        assertEquals("http://manifests.example/home/freedev", rp.getParts()[0].getReferer());
        // Downloading opens alongside the service, and the stub server then logs the request under
        // a key built from the developer id and the build name.
        assertEquals(Downloading.class.getName(), nextActivity(details).getComponent().getClassName());
        waitFor(() -> server.downloads.containsKey("freedev/FreeROM-1.1"));
    }

    @Test
    public void romDetailsShowScreenshotsAndTheChangelog() throws Exception {
        Intent intent = new Intent().putExtra("rom", rom("freedev", "Free ROM 1.0").toString()).putExtra("id", "freedev").putExtra("free", true);
        RomDownloadActivity details = start(RomDownloadActivity.class, intent);
        android.widget.Gallery gallery = details.findViewById(R.id.gallery);
        // Two screenshots from the manifest entry fill the gallery; tapping one opens it in a
        // dialog whose view is an ImageView.
        assertEquals(2, gallery.getAdapter().getCount());
        gallery.performItemClick(null, 1, 0);
        android.widget.ImageView viewer = (android.widget.ImageView) shadowOf(dialog()).getView();
        assertNotNull(viewer);
        // The changelog opens in a dialog hosting a WebView that loads the changelog URL from the
        // manifest.
        details.findViewById(R.id.changelog).performClick();
        AlertDialog changelog = dialogTitled(details.getString(R.string.changelog));
        assertEquals("http://manifests.example/home/changelog.html", shadowOf((android.webkit.WebView) shadowOf(changelog).getView()).getLastLoadedUrl());
    }

    @Test
    public void deltaButtonShowsWhenTheDeltaServiceHasOne() throws Exception {
        // The installed build reads as 1.0 while the details show 1.1, which gives the delta
        // lookup a source build; the button becomes visible only after that background lookup
        // answers.
        ShadowSystemProperties.override("ro.modversion", "FreeROM-1.0");
        Intent intent = new Intent().putExtra("rom", rom("freedev", "Free ROM 1.1").toString()).putExtra("id", "freedev").putExtra("free", true);
        RomDownloadActivity details = start(RomDownloadActivity.class, intent);
        waitFor(() -> details.findViewById(R.id.delta_download).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void ratingsLoadPostAndBlock() throws Exception {
        Intent intent = new Intent().putExtra("rom", rom("freedev", "Free ROM 1.0").toString()).putExtra("id", "freedev").putExtra("free", true);
        RomDownloadActivity details = start(RomDownloadActivity.class, intent);
        final ListView comments = details.findViewById(R.id.comments);
        // The stub server supplies two comments for this ROM before anything is posted.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        // the banner leaves the comments room to show
        idle();
        assertTrue(comments.getChildCount() > 0);

        // no account on the phone
        RatingBar bar = details.findViewById(R.id.rating);
        // setRating alone does not reach the listener here, so the listener is called directly
        // with fromUser true, as a touch would call it.
        bar.setRating(4);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        // Rating opens a comment dialog; posting needs an account, and with none the flow ends in
        // the no_accounts message.
        AlertDialog comment = dialog();
        ((EditText) comment.findViewById(R.id.comment)).setText("Nice");
        press(comment, AlertDialog.BUTTON_POSITIVE);
        assertEquals(details.getString(R.string.no_accounts), message(dialog()));

        // With one account of type com.google, posting asks which account to use. Picking index 0
        // posts rating 4, the list grows to three, the stub server keeps the rating under the ROM
        // and the account, and that account name is saved as user_id.
        shadowOf(AccountManager.get(details)).addAccount(new Account("carol@mail.example", "com.google"));
        bar.setRating(4);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        comment = dialog();
        ((EditText) comment.findViewById(R.id.comment)).setText("Nice");
        press(comment, AlertDialog.BUTTON_POSITIVE);
        choose(dialog(), 0);
        waitFor(() -> comments.getAdapter().getCount() == 3);
        assertEquals(4, server.ratings.get("freedev/FreeROM-1.0").get("carol@mail.example").getInt("rating"));
        assertEquals("carol@mail.example", settings().getString("user_id"));

        // rating 0 asks for a rating first
        bar.setRating(0);
        // A zero rating is refused with must_rate before any comment dialog appears.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 0, true);
        assertEquals(details.getString(R.string.must_rate), message(dialog()));

        // blocking Bob hides his comments from then on
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 2, 0);
        choose(dialog(), 0);
        RomDownloadActivity again = start(RomDownloadActivity.class, intent);
        final ListView shown = again.findViewById(R.id.comments);
        waitFor(() -> shown.getAdapter().getCount() == 2);
        for (int i = 0; i < shown.getAdapter().getCount(); i++)
            assertNotEquals("bob@mail.example", ((JSONObject) shown.getAdapter().getItem(i)).getString("id"));
    }

    @Test
    public void downloadServiceDownloadsThePartsThenOffersTheInstall() throws Exception {
        // A one-part package listing a mirror URL first and the stub zips URL second; the test
        // checks the saved file's content, not which URL served it.
        RomPackage rp = new RomPackage();
        rp.setName("Free ROM 1.0");
        RomPart part = new RomPart();
        part.getUrls().add("http://manifests.example/mirror1/freerom-1.0.zip");
        part.getUrls().add("http://manifests.example/zips/freerom-1.0.zip");
        part.setName("Free ROM 1.0");
        rp.setParts(new RomPart[] { part });
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, new Intent().putExtra("rompackage", rp));
        // The controller creates the service and starts it with flags 0 and start id 1; the
        // download runs off the main thread, hence the waits that follow.
        DownloadService service = controller.create().startCommand(0, 1).get();
        Context app = RuntimeEnvironment.getApplication();
        // Once the parts are saved, the service starts RomManager with the package, whose files
        // list now holds the saved path.
        waitFor(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
        Intent install = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(RomManager.class.getName(), install.getComponent().getClassName());
        RomPackage downloaded = install.getParcelableExtra("rompackage");
        assertEquals("placeholder zip: freerom-1.0\n", FileUtils.readFile(downloaded.getFiles().get(0)));
        // When done, the service stops itself instead of waiting to be stopped.
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        // the notification leads to the cancel prompt, which stops a running download
        RomManager manager = startRomManager(install);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(SuRunnerLast().contains("--update_package="));
        // A second start with cancel_download and start id 2 makes the service stop itself once
        // the main looper runs.
        DownloadService running = Robolectric.buildService(DownloadService.class, new Intent().putExtra("cancel_download", true)).create().startCommand(0, 2).get();
        idle();
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void aFailedDownloadLeavesANoticeTheUserCanDismiss() throws Exception {
        // The stub server does not serve this only URL, so the download fails.
        RomPackage rp = new RomPackage();
        RomPart part = new RomPart();
        part.getUrls().add("http://manifests.example/zips/missing.zip");
        part.setName("Missing");
        rp.setParts(new RomPart[] { part });
        DownloadService service = Robolectric.buildService(DownloadService.class, new Intent().putExtra("rompackage", rp)).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The failure is reported under the RomDownloadThread.NOTIFICATION id: titled
        // no_connection, not ongoing so it can be swiped away, with progress max 0 and no content
        // intent, so tapping it opens nothing.
        android.app.Notification notice = shadowOf(service.notificationManager).getNotification(RomDownloadThread.NOTIFICATION);
        assertEquals(service.getString(R.string.no_connection), shadowOf(notice).getContentTitle());
        assertFalse(shadowOf(notice).isOngoing());
        assertEquals(0, shadowOf(notice).getMax());
        assertNull(notice.contentIntent);
    }

    /**
     * Last entry of the su command log; with the log empty, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static String SuRunnerLast() {
        return com.koushikdutta.su.SuRunner.commands.get(com.koushikdutta.su.SuRunner.commands.size() - 1);
    }

    @Test
    public void checkForUpdatesNeedsPremiumThenFindsTheNewerRom() throws Exception {
        talvadex("5.0.2.0");
        RomManager manager = startRomManager(null);
        // Update checks are premium only; without a licence the menu shows premium_only.
        manager.findItem(R.string.check_updates).onSelected(null);
        assertEquals(manager.getString(R.string.premium_only), message(dialog()));

        buyPremium();
        // These two properties give the check the installed build and its developer, which it
        // compares against that developer's manifest.
        ShadowSystemProperties.override("ro.modversion", "FreeROM-1.0");
        ShadowSystemProperties.override("ro.rommanager.developerid", "freedev");
        manager.findItem(R.string.check_updates).onSelected(null);
        // The menu only issues the check as an interactive service start; the test runs that
        // intent in a new DownloadService by hand.
        Intent check = shadowOf(manager).getNextStartedService();
        assertTrue(check.getBooleanExtra("interactive", false));
        DownloadService service = Robolectric.buildService(DownloadService.class, check).create().startCommand(0, 1).get();
        Context app = RuntimeEnvironment.getApplication();
        // With 1.0 installed and 1.1 in the manifest, the service opens the older RomList screen
        // with the newer ROM's JSON, and that screen shows updated_rom with %s replaced by the ROM
        // name.
        waitFor(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
        Intent update = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(com.koushikdutta.rommanager.RomList.class.getName(), update.getComponent().getClassName());
        assertEquals("Free ROM 1.1", new JSONObject(update.getStringExtra("rom")).getString("name"));
        com.koushikdutta.rommanager.RomList old = start(com.koushikdutta.rommanager.RomList.class, update);
        assertEquals(old.getString(R.string.updated_rom).replace("%s", "Free ROM 1.1"), message(dialog()));

        // on the newest build there is none
        ShadowSystemProperties.override("ro.modversion", "FreeROM-1.1");
        // The same interactive intent runs again in a new service; with nothing newer, the started
        // activity carries noupdate=true instead.
        Robolectric.buildService(DownloadService.class, check).create().startCommand(0, 1);
        waitFor(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
        assertTrue(shadowOf((android.app.Application) app).getNextStartedActivity().getBooleanExtra("noupdate", false));
    }

    @Test
    public void olderScreensListAndDownloadTheSameData() throws Exception {
        settings().putString("detected_device", "robolectric");
        // The preference-based screens load the same stub data: four developer preferences, and
        // Free ROM 1.1 at preference index 1 in the ROM list.
        com.koushikdutta.rommanager.DeveloperList developers = start(com.koushikdutta.rommanager.DeveloperList.class, null);
        waitFor(() -> developers.getPreferenceScreen().getPreferenceCount() > 0);
        assertEquals(4, developers.getPreferenceScreen().getPreferenceCount());

        com.koushikdutta.rommanager.RomList roms = start(com.koushikdutta.rommanager.RomList.class, romList("freedev"));
        waitFor(() -> roms.getPreferenceScreen().getPreferenceCount() > 0);
        android.preference.Preference tablet = roms.getPreferenceScreen().getPreference(1);
        assertEquals("Free ROM 1.1", tablet.getTitle());
        // Clicking it first asks for confirmation; the Kernel choice is then accepted with its
        // default, the stock kernel.
        tablet.getOnPreferenceClickListener().onPreferenceClick(tablet);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        press(dialogTitled("Kernel"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog addons = dialog();
        // Add-ons 1 and 2 are themes and the entry that adds no part, as in the detail-screen
        // test, so the package holds the ROM, the stock kernel and themes: three parts, with
        // themes listing the mirror before the zips URL.
        shadowOf(addons).clickOnItem(1);
        shadowOf(addons).clickOnItem(2);
        press(addons, AlertDialog.BUTTON_POSITIVE);
        RomPackage rp = shadowOf(roms).getNextStartedService().getParcelableExtra("rompackage");
        assertEquals(3, rp.getParts().length);
        assertEquals("http://manifests.example/zips/kernel-stock.zip", rp.getParts()[1].getUrls().get(0));
        assertEquals("http://manifests.example/mirror1/themes.zip", rp.getParts()[2].getUrls().get(0));
        assertEquals("http://manifests.example/zips/themes.zip", rp.getParts()[2].getUrls().get(1));
    }

    @Test
    public void qrCodeResultDownloadsAndDownloadingOffersTheApps() throws Exception {
        RomManager manager = startRomManager(null);
        Intent scan = new Intent().putExtra("SCAN_RESULT", "http://manifests.example/zips/freerom-1.0.zip");
        // Request code 1000 with a SCAN_RESULT extra is handled as a scanned download link: a
        // one-part package whose first URL is the scanned text goes to the download service.
        manager.onActivityResult(1000, Activity.RESULT_OK, scan);
        RomPackage rp = shadowOf(manager).getNextStartedService().getParcelableExtra("rompackage");
        assertEquals("http://manifests.example/zips/freerom-1.0.zip", rp.getParts()[0].getUrls().get(0));

        Downloading downloading = start(Downloading.class, null);
        // The app button on the Downloading screen opens a market details link for that app.
        downloading.findViewById(R.id.desksms).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.desksms"), nextActivity(downloading).getData());
    }
}
