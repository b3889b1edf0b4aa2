/*
 * Robolectric tests cover the settings screen, buying, recovering and checking premium, web
 * connect, the broadcast receivers and the ads on older screens. Tests seed preferences, purchases
 * (BillingService.addPurchase) or bound services before starting an activity. They then click
 * preferences and menu entries, answer the dialogs that appear, and assert both the stored
 * preferences and what the screen shows. Helpers such as start, press, dialogSaying, buyPremium
 * and server come from AppTest.
 */
package com.koushikdutta.rommanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.koushikdutta.rommanager.license.LicenseCallback;
import com.koushikdutta.rommanager.license.LicenseCheckerStub;
import com.talvadex.billing.BillingService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTest {
    /**
     * Preference.performClick(PreferenceScreen) cannot be called directly from here, so reflection
     * invokes it with the screen's root. Idling afterwards lets the listener finish and any dialog
     * appear before the caller asserts.
     */
    static void click(SettingsScreen screen, String key) {
        Preference preference = screen.findPreference(key);
        ReflectionHelpers.callInstanceMethod(preference, "performClick", ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, screen.getPreferenceScreen()));
        idle();
    }

    /**
     * Casts without checking, so a key that is missing or not a checkbox fails at this point.
     */
    static CheckBoxPreference box(SettingsScreen screen, String key) {
        return (CheckBoxPreference) screen.findPreference(key);
    }

    @Test
    public void premiumRowsSayPremiumOnlyAndChangeNothing() throws Exception {
        RomManager manager = startRomManager(null);
        clickMenu(manager, R.id.settings);
        SettingsScreen screen = start(SettingsScreen.class, nextActivity(manager));
        // Without a purchase, each of these four rows is disabled and its summary is replaced by
        // the premium-only text.
        for (String key: new String[] { "update_notifications", "automatic_backup", "developer_mode", "showads" }) {
            assertFalse(key, screen.findPreference(key).isEnabled());
            assertEquals(key, screen.getString(R.string.premium_only), screen.findPreference(key).getSummary());
        }
        // The ads box stays checked even though it cannot be changed.
        assertTrue(box(screen, "showads").isChecked());
    }

    @Test
    public void eachSettingPersists() throws Exception {
        // Buying premium first enables the rows that the previous test shows as locked.
        buyPremium();
        SettingsScreen screen = start(SettingsScreen.class, null);
        ComponentName receiver = new ComponentName(screen, UpdateReceiver.class);
        assertTrue(box(screen, "update_notifications").isChecked());
        // Unchecking update notifications also disables the UpdateReceiver component through the
        // package manager.
        click(screen, "update_notifications");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, screen.getPackageManager().getComponentEnabledSetting(receiver));

        click(screen, "showads");
        assertFalse(settings().getBoolean("showads", true));
        click(screen, "erase_recovery");
        assertTrue(settings().getBoolean("erase_recovery", false));
        assertEquals(screen.getString(R.string.erase_recovery_on), box(screen, "erase_recovery").getSummary());

        // Turning analytics off happens at once. Turning it back on asks first, and the negative
        // answer keeps both the box and the preference off.
        click(screen, "analytics");
        assertFalse(settings().getBoolean("analytics", true));
        click(screen, "analytics");
        press(dialogSaying(screen.getString(R.string.analytics_details)), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(box(screen, "analytics").isChecked());
        assertFalse(settings().getBoolean("analytics", true));

        // Enabling fast nandroid creates the marker file .hidenandroidprogress in the talvadex
        // folder; the next click turns it off again.
        click(screen, "fast_nandroid");
        assertTrue(new File(TALVADEX, ".hidenandroidprogress").exists());
        click(screen, "fast_nandroid");
        // without the folder the marker can't be made, so fast mode stays off
        Helper.deleteDirectory(TALVADEX);
        click(screen, "fast_nandroid");
        assertFalse(box(screen, "fast_nandroid").isChecked());
        // The folder is restored so the steps below and later tests find it.
        TALVADEX.mkdirs();

        // Developer mode only turns on through the positive answer of its details dialog; the
        // negative answer stores false.
        click(screen, "developer_mode");
        press(dialogSaying(screen.getString(R.string.developer_mode_details)), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(settings().getBoolean("developer_mode", true));
        click(screen, "developer_mode");
        press(dialogSaying(screen.getString(R.string.developer_mode_details)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings().getBoolean("developer_mode", false));

        // After ten taps on credits, superuser is on and a toast reports it.
        for (int i = 0; i < 10; i++)
            click(screen, "credits");
        assertTrue(settings().getBoolean("superuser", false));
        assertEquals("Superuser: true", ShadowToast.getTextOfLatestToast());

        // The automatic backup row first opens a time picker. Accepting it opens the frequency
        // list with position 2 preselected, and position 6 is stored as a frequency of 7.
        click(screen, "automatic_backup");
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
        AlertDialog frequency = dialogTitled(screen.getString(R.string.automatic_backup_frequency));
        assertEquals(2, frequency.getListView().getCheckedItemPosition());
        choose(frequency, 6);
        press(frequency, AlertDialog.BUTTON_POSITIVE);
        assertEquals(7, settings().getInt("backup_frequency", 0));
        assertTrue(box(screen, "automatic_backup").isChecked());
        // The summary embeds next_backup formatted with the default date-time format, so the test
        // formats the stored value the same way to compare.
        String next = java.text.SimpleDateFormat.getDateTimeInstance().format(new java.util.Date(settings().getLong("next_backup", 0)));
        assertEquals(screen.getString(R.string.automatic_backup_summary, next), box(screen, "automatic_backup").getSummary());
    }

    @Test
    public void deviceIdAsksTheLicenceServerWhichRefuses() throws Exception {
        SettingsScreen screen = start(SettingsScreen.class, null);
        // The row shows the device id, and clicking it asks the licence server, which refuses and
        // shows an error dialog.
        assertEquals(Helper.getSafeDeviceId(screen), screen.findPreference("device_id").getSummary());
        click(screen, "device_id");
        AlertDialog error = dialogTitled(screen.getString(R.string.license_retrieval_error));
        press(error, AlertDialog.BUTTON_POSITIVE);
        // Accepting the error starts an activity whose EXTRA_INTENT is an email to the support
        // address.
        Intent email = nextActivity(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "support@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(Helper.licensed);
    }

    @Test
    public void buyPremiumAnswersUnpaidUnlessAPurchaseWasMade() throws Exception {
        RomManager manager = startRomManager(null);
        // The donate menu starts BuyActivity for a result with request code 1003; the same intent
        // is replayed below.
        clickMenu(manager, R.id.donate);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(1003, request.requestCode);
        BuyActivity buy = start(BuyActivity.class, request.intent);
        assertEquals("PayPal", item(buy, R.string.payment_options, 0).title);
        assertEquals(buy.getString(R.string.android_market), item(buy, R.string.payment_options, 1).title);
        // With no purchase held for this device, the first payment option finishes the screen with
        // RESULT_CANCELED.
        item(buy, R.string.payment_options, 0).onSelected(null);
        idle();
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());

        // A "donation" purchase recorded for the device id makes the same option show the thanks
        // dialog and finish with RESULT_OK.
        BillingService.addPurchase(Helper.getSafeDeviceId(manager), "donation", null);
        BuyActivity paid = start(BuyActivity.class, request.intent);
        item(paid, R.string.payment_options, 0).onSelected(null);
        press(dialogSaying(paid.getString(R.string.purchase_thanks)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        // Delivering that result back to the main screen switches its title to the premium app
        // name.
        shadowOf(manager).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(manager.getTitle().toString().startsWith(manager.getString(R.string.app_name_premium)));
    }

    @Test
    public void aHeldPurchaseIsPremiumWhenTheProcessStartsAnew() throws Exception {
        // The purchase is recorded before startup, so the premium settings seeded next survive
        // start-up, unlike in RulesTest's unlicensed case.
        BillingService.addPurchase(Helper.getSafeDeviceId(RuntimeEnvironment.getApplication()), "donation", null);
        long next = System.currentTimeMillis() + android.app.AlarmManager.INTERVAL_DAY;
        settings().putBoolean("developer_mode", true);
        settings().putInt("backup_frequency", 3);
        settings().putLong("next_backup", next);
        startRomManager(null);
        assertTrue(settings().getBoolean("developer_mode", false));
        assertEquals(3, settings().getInt("backup_frequency", 0));
        assertEquals(next, settings().getLong("next_backup", 0));

        // Even with the flag reset, the bound API answers 1 to transaction code 1, so its reply
        // does not rest on the flag left by startup.
        Helper.licensed = false;
        IBinder api = Robolectric.buildService(ROMManagerAPIService.class).create().get().onBind(new Intent("com.koushikdutta.rommanager.api.BIND"));
        assertEquals(1, InstallTest.call(api, "com.koushikdutta.rommanager.api.IROMManagerAPIService", 1).readInt());
    }

    /** Taps "Recover purchase"; the purchase screen the phone finds for its intent answers. */
    static BuyActivity recoverPurchase() throws Exception {
        // Chooses the second payment option, which starts an activity for a result with request
        // code 40032. It resolves the intent to whichever activity the package manager names and
        // builds that activity from a copy of the intent. Only create() is run, so the result code
        // is whatever that activity set while being created, and it is passed back to the buy
        // screen.
        BuyActivity buy = start(BuyActivity.class, new Intent().putExtra("recoverOrRedeem", true));
        item(buy, R.string.payment_options, 1).onSelected(null);
        org.robolectric.shadows.ShadowActivity.IntentForResult recover = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(40032, recover.requestCode);
        ResolveInfo screen = buy.getPackageManager().resolveActivity(recover.intent, 0);
        Activity purchase = Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), new Intent(recover.intent)).create().get();
        shadowOf(buy).receiveResult(recover.intent, shadowOf(purchase).getResultCode(), null);
        return buy;
    }

    @Test
    public void recoverPurchaseFindsAHeldPurchaseOrSaysNoneWasFound() throws Exception {
        // With nothing held, recovery shows the no-licence-found dialog, and accepting it finishes
        // the screen.
        BuyActivity buy = recoverPurchase();
        press(dialogSaying(buy.getString(R.string.no_license_found_email)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(buy.isFinishing());

        BillingService.addPurchase(Helper.getSafeDeviceId(buy), "donation", null);
        BuyActivity paid = recoverPurchase();
        dialogSaying(paid.getString(R.string.purchase_thanks));

        // the service's own failure
        BuyActivity failed = start(BuyActivity.class, new Intent().putExtra("recoverOrRedeem", true));
        // Result code 10003 for the recovery request shows the recover-purchase error, and
        // accepting it finishes the screen.
        failed.onActivityResult(40032, 10003, null);
        press(dialogSaying(failed.getString(R.string.recover_purchase_error)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(failed.isFinishing());
    }

    @Test
    public void licensedDonateOffersPayPalThroughTheRefusingServer() throws Exception {
        RomManager manager = startRomManager(null);
        buyPremium();
        clickMenu(manager, R.id.donate);
        // Once licensed, donate opens a choice dialog instead of the buy screen. Its first entry
        // reaches the server, which refuses, so the no-connection dialog appears.
        AlertDialog options = dialogTitled(manager.getString(R.string.donate));
        assertEquals("PayPal", items(options)[0]);
        choose(options, 0);
        dialogSaying(manager.getString(R.string.no_connection));

        // A RESULT_OK for request 1001 is answered with the premium-activated message.
        manager.onActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals(manager.getString(R.string.premium_activated), message(dialog()));
    }

    @Test
    public void invalidLicenceFromTheLicenceAppIsShown() throws Exception {
        // The licence-check intent is made to resolve to a service, and binding it returns a stub
        // that always reports an invalid licence. Startup then shows the invalid-licence dialog
        // and leaves Helper.licensed false.
        Intent check = new Intent("com.koushikdutta.rommanager.license.ILicenseChecker").setPackage("com.example.rommanager.license");
        ComponentName licence = new ComponentName("com.example.rommanager.license", "com.example.rommanager.license.LicenseService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = licence.getPackageName();
        info.serviceInfo.name = licence.getClassName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(check, info);
        IBinder refusing = new LicenseCheckerStub() {
            public void checkLicense(LicenseCallback callback) throws android.os.RemoteException {
                callback.onLicenseResult(false, null, null);
            }

            public IBinder asBinder() {
                return this;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(check, licence, refusing);
        RomManager manager = startRomManager(null);
        dialogTitled(manager.getString(R.string.invalid_license));
        assertFalse(Helper.licensed);
    }

    @Test
    public void webConnectRegistersWithTheLoginCookie() throws Exception {
        buyPremium();
        RomManager manager = startRomManager(null);
        // Without a registration id or an account, web connect only shows its error message.
        clickMenu(manager, R.id.web_connect);
        assertEquals(manager.getString(R.string.web_connect_error), message(dialog()));

        // A registration id and an account holding an "ah" token are seeded. Choosing that account
        // and entering a nickname completes registration.
        settings().putString("registration_id", "reg-1");
        Account carol = new Account("carol@mail.example", "com.google");
        shadowOf(AccountManager.get(manager)).addAccount(carol);
        AccountManager.get(manager).setAuthToken(carol, "ah", "auth-1");
        clickMenu(manager, R.id.web_connect);
        choose(dialog(), 0);
        AlertDialog nickname = dialogTitled(manager.getString(R.string.nickname));
        ((EditText) nickname.findViewById(R.id.nickname)).setText("carol");
        press(nickname, AlertDialog.BUTTON_POSITIVE);
        dialogSaying(manager.getString(R.string.web_connect_success));
        // The token is stored along with a cookie starting "ACSID=", and the server's latest
        // registration carries both the registration id and the nickname.
        assertEquals("auth-1", settings().getString("web_connect_auth_token"));
        assertTrue(settings().getString("Cookie").startsWith("ACSID="));
        String registration = server.registrations.get(server.registrations.size() - 1);
        assertTrue(registration, registration.contains("registrationId=reg-1") && registration.contains("nickname=carol"));
    }

    @Test
    public void receiversCheckInAndAskForUpdates() throws Exception {
        settings().putString("detected_device", "robolectric");
        // The check-in event includes the detected device recorded just before.
        new CheckinReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_DATE_CHANGED));
        assertTrue(GoogleAnalyticsTracker.tracked.contains("event checkin/robolectric/false"));

        new UpdateReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_DATE_CHANGED));
        // The update receiver starts DownloadService without a "rompackage" extra.
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), check.getComponent().getClassName());
        assertFalse(check.hasExtra("rompackage"));
    }

    @Test
    public void olderScreensShowTextAdsTrackAndMoveTheAdOnScroll() throws Exception {
        SettingsScreen screen = start(SettingsScreen.class, null);
        com.google.ads.GoogleAdView ad = screen.findViewById(R.id.adview);
        assertNotNull(ad);
        // The page is tracked under its title with spaces turned into underscores.
        assertTrue(GoogleAnalyticsTracker.tracked.contains("page /" + screen.getTitle().toString().replace(' ', '_')));
        ListView list = screen.getListView();
        // First visible row 3 plus 2 visible rows equals the total of 5, so this scroll reaches
        // the end of the list. After it, the ad's layout is aligned to the parent's top.
        shadowOf(list).getOnScrollListener().onScroll(list, 3, 2, 5);
        assertEquals(android.widget.RelativeLayout.TRUE, ((android.widget.RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[android.widget.RelativeLayout.ALIGN_PARENT_TOP]);
    }
}
