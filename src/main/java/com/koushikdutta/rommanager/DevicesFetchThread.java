/*
 * Background fetch of the device manifest. The thread downloads a JSON document and copies its
 * global fields onto the shared RomManager and its settings. It then finds the entry whose key
 * matches the device key, fills the legacy version list, picks the latest version, decides whether
 * to suggest an update and saves any alternate recovery. Finally it posts a ManifestUpdateRunnable
 * to the manager's handler, which reads those fields back.
 */
package com.koushikdutta.rommanager;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class DevicesFetchThread extends Thread {
    DevicesFetchThread(RomManager manager, String deviceKey, boolean useTouch, boolean showUpdate, boolean checkVersion, String currentVersion) {
        this.manager = manager;
        this.deviceKey = deviceKey;
        this.useTouch = useTouch;
        this.showUpdate = showUpdate;
        this.checkVersion = checkVersion;
        this.currentVersion = currentVersion;
    }

    final RomManager manager;
    private final String deviceKey;
    private final boolean useTouch;
    private final boolean showUpdate;
    private final boolean checkVersion;
    private final String currentVersion;

    @Override
    public void run() {
        try {
            String s = FileUtils.download("https://manifest.example/ROMManagerManifest/devices.js");
            JSONObject json = new JSONObject(s);
            // getString and getJSONArray throw when a key is absent, here and for version and
            // devices. The outer catch then ends the fetch with nothing posted, and any fields
            // already stored stay set.
            manager.urlTemplate = json.getString("recovery_url");
            manager.urlTemplateAlt = json.getString("recovery_zip_url");
            manager.purchasePending = json.optBoolean("use_in_app", false);
            // Optional keys fall back to defaults, so a manifest without them still loads; the
            // three counters below default to 100.
            manager.settings.put("ad_network", json.optString("ad_network", "adsense"));
            manager.settings.put("manifest", json.optString("manifest"));
            manager.settings.put("manifest_signature", json.optString("manifest_signature"));
            manager.settings.put("keywords", json.optString("keywords"));
            manager.settings.put("pontiflex_startup_register", json.optInt("pontiflex_startup_register", 100));
            manager.settings.put("pontiflex_startup_ad", json.optInt("pontiflex_startup_ad", 100));
            manager.settings.put("pontiflex_downloading", json.optInt("pontiflex_downloading", 100));
            String defaultLatestVersion = json.getString("version");
            JSONArray devices = json.getJSONArray("devices");
            // Only the first entry whose key matches is used, because the break below stops the
            // scan. If no entry matches, nothing is posted.
            for (int j = 0; j < devices.length(); j++) {
                // Each entry has its own try, so an entry that throws is logged and the scan goes
                // on to later entries.
                try {
                    JSONObject device = devices.getJSONObject(j);
                    String key = device.getString("key");
                    if (!key.equals(deviceKey))
                        continue;
                    JSONArray array = device.getJSONArray("legacy_versions");
                    String[] items = new String[array.length()];
                    // The manager receives the array reference before the loop below fills it in
                    // place.
                    manager.items = items;
                    for (int i = 0; i < array.length(); i++) {
                        items[i] = array.getString(i);
                    }
                    String latestVersion = device.optString("version");
                    // An empty device version, or one that sorts before the global version, takes
                    // the global one. Versions compare part by part, e.g. "3.0.2" beats
                    // "3.0.1" and "10.0.0.0" beats "5.0.2.0".
                    if (latestVersion == null || latestVersion.equals("") || Helper.compareVersions(latestVersion, defaultLatestVersion) < 0)
                        latestVersion = defaultLatestVersion;
                    manager.latestVersion = latestVersion;
                    // With a null fallback, optString yields null when the device has no touch
                    // build.
                    manager.touchRecoveryVersion = device.optString("touch_version", null);
                    // The touch version replaces the value used for the update check, but not
                    // manager.latestVersion, which keeps the non-touch value.
                    if (useTouch && manager.touchRecoveryVersion != null)
                        latestVersion = manager.touchRecoveryVersion;
                    // Example: latest 3.0.2 against current 3.0.1 gives true, but only when
                    // showUpdate and checkVersion are both set. A null current version gives
                    // false.
                    boolean shouldUpdate = showUpdate && checkVersion &&
                            currentVersion != null && Helper.compareVersions(latestVersion, currentVersion) > 0;
                            
                    // check for the alternate recovery
                    JSONObject alternateRecoveryInfo = device.optJSONObject("alternate_recovery");
                    if (alternateRecoveryInfo != null) {
                        String name = alternateRecoveryInfo.optString("name");
                        String url = alternateRecoveryInfo.optString("url");
                        boolean isClockwork = alternateRecoveryInfo.optBoolean("clockwork");
                        // Name and URL must both be non-blank to be stored; otherwise values saved
                        // by an earlier fetch stay in settings. The clockwork flag defaults to
                        // false.
                        if (!RomUtils.isBlankOrNull(name) && !RomUtils.isBlankOrNull(url)) {
                            manager.settings.put("alternate_recovery_name", name);
                            manager.settings.put("alternate_recovery_url", url);
                            manager.settings.put("alternate_recovery_is_clockwork", isClockwork);
                        }
                    }
                            
                    // The handler runs the UI update on its own thread; the runnable reads the
                    // manager fields set above.
                    manager.handler.post(new ManifestUpdateRunnable(this, shouldUpdate));
                    break;
                }
                catch (Exception ex) {
                    Log.e("RomNexus", "Exception:", ex);
                }
            }
        }
        catch (Exception ex) {
            // A failed download or parse ends here with nothing posted, so the UI is not told.
            ex.printStackTrace();
        }
    }
}
