package com.koushikdutta.rommanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.koushikdutta.su.SuRunner;
import com.talvadex.billing.BillingService;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * What every test starts from: the stand-in server, a fresh settings store and no licence,
 * purchase or su history; and the steps a user takes.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    static final File TALVADEX = new File("/sdcard/talvadex");
    StubServer server;

    @Before
    public void resetApp() throws Exception {
        server = StubServer.start();
        ReflectionHelpers.setStaticField(SettingsDb.class, "instance", null);
        Helper.licensed = false;
        BillingService.clearPurchases();
        SuRunner.commands.clear();
        SuRunner.output = "";
        SuRunner.exitCode = 0;
        GoogleAnalyticsTracker.tracked.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Helper.deleteDirectory(TALVADEX);
        TALVADEX.mkdirs();
    }

    @After
    public void removeTheSdcardFiles() {
        Helper.deleteDirectory(TALVADEX);
    }

    SettingsDb settings() {
        return SettingsDb.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; background work gets up to 10 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits for a dialog whose message is the string. */
    static AlertDialog dialogSaying(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog() != null && message.equals(String.valueOf(shadowOf(dialog()).getMessage()));
            }
        });
        return dialog();
    }

    /** The dialog's list, or null when it has none. */
    static CharSequence[] items(AlertDialog dialog) {
        return dialog == null || dialog.getListView() == null || dialog.getListView().getAdapter() == null ? null : shadowOf(dialog).getItems();
    }

    /** Waits for a dialog with the title. */
    static AlertDialog dialogTitled(final String title) throws Exception {
        waitFor(() -> dialog() != null && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
        return dialog();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void choose(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        T ret = controller.setup().get();
        idle();
        return ret;
    }

    /** The item at the position of the section. */
    static ListItem item(ActivityBase activity, String section, int position) {
        return (ListItem) ((ItemAdapter) activity.adapter.sections.get(section)).getItem(position);
    }

    static ListItem item(ActivityBase activity, int section, int position) {
        return item(activity, activity.getString(section), position);
    }

    /** The activity's options menu, as the system would make it. */
    static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static Menu clickMenu(Activity activity, int id) {
        Menu menu = optionsMenu(activity);
        menu.performIdentifierAction(id, 0);
        idle();
        return menu;
    }

    /** Taps the menu item with the title. */
    static void clickMenu(Activity activity, String title) {
        Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString()))
                ((MenuItemImpl) menu.getItem(i)).invoke();
        }
        idle();
    }

    static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The settings of a phone whose TalvaDex recovery of the version is known. */
    void talvadex(String version) {
        settings().putBoolean("is_talvadex", true);
        settings().putString("current_recovery_version", version);
        settings().putString("detected_device", "robolectric");
    }

    /**
     * Buys premium from the billing stand-in, then starts the app, whose licence check finds the
     * purchase.
     */
    void buyPremium() throws Exception {
        BillingService.addPurchase(Helper.getSafeDeviceId(org.robolectric.RuntimeEnvironment.getApplication()), "donation", null);
        startRomManager(null);
        waitFor(() -> Helper.isLicensed());
    }

    /** RomManager past its first run and its what's new, at the root check. */
    RomManager startRomManager(Intent intent) {
        settings().putBoolean("is_first_run", false);
        return start(RomManager.class, intent);
    }
}
