/*
 * Turns a downloaded device manifest into a device-selection dialog. onSuccess reads the JSON
 * file, stores the two recovery URL templates on the activity, builds a DeviceInfo for each entry
 * and groups the entries by every path listed under "init". A device is offered if its key equals
 * ro.product.device or any of its paths exists on this phone. The superuser setting offers them
 * all, and an empty result falls back to a single unsupported entry. The sorted list then goes to
 * DeviceSelectListener, which carries the flow on.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.os.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

class DeviceListCallback implements DownloadProgressCallback {
    final RomManager manager;

    /**
     * Passed on to DeviceSelectListener; when false, picking a device goes straight to the version
     * picker instead of flashing.
     */
    private final boolean promptUser;

    DeviceListCallback(RomManager romManager, boolean prompt) {
        manager = romManager;
        promptUser = prompt;
    }

    @Override
    public void onFailure() {
        // A download failure only shows a no-connection message; no dialog is built.
        RomUtils.showMessage(manager, R.string.no_connection);
    }

    @Override
    public void onSuccess(String name) {
        try {
            FileInputStream fin = new FileInputStream(name);
            String jsonStr = FileUtils.readString(fin);
            fin.close();

            JSONObject json = new JSONObject(jsonStr);
            String version = json.getString("version");

            // Stored on the activity before the device list is parsed, so they stay set even if a
            // later step throws.
            manager.urlTemplate = json.getString("recovery_url");
            manager.urlTemplateAlt = json.getString("recovery_zip_url");
            
            JSONArray devices = json.getJSONArray("devices");
            // Maps each path from a device's "init" list to every device that names it, so one
            // device can appear under several paths.
            HashMap<String, ArrayList<DeviceInfo>> deviceMap = new HashMap<String, ArrayList<DeviceInfo>>();
            // Null when the property is unset, and then no key can match it below.
            final String detected_device = SystemProperties.get("ro.product.device", null);
            // Collects the devices to offer. Insertion order is kept, and a device added twice
            // (through its key, a path or the superuser setting) appears once, as DeviceInfo
            // equality defines it.
            LinkedHashSet<DeviceInfo> infoSet = new LinkedHashSet<DeviceInfo>();

            for (int i = 0; i < devices.length(); i++) {
                try {
                    JSONObject device = devices.getJSONObject(i);
                    
                    String recovery_version = device.optString("version");
                    // a device with no version, or an older one, gets the manifest's version
                    if (recovery_version == null || recovery_version.equals("") || Helper.compareVersions(recovery_version, version) < 0) {
                        recovery_version = version;
                    }
                    boolean readonly_recovery = device.optBoolean("readonly_recovery", false);
                    String reboot_recovery = device.optString("reboot_recovery");
                    String flash_recovery = device.optString("flash_recovery");
                    boolean officially_supported = device.optBoolean("officially_supported", true);
                    
                    // getString throws when key or name is missing; the empty catch below then
                    // drops just this entry and the loop goes on.
                    DeviceInfo info = new DeviceInfo(device.getString("key"), device.getString("name"), recovery_version, readonly_recovery, reboot_recovery, flash_recovery, officially_supported);

                    // Each entry of the "init" array is treated as a file path whose existence
                    // marks this device as a match.
                    JSONArray tests = RomUtils.appendToJsonArray(device, "init");
                    for (int j = 0; j < tests.length(); j++) {
                        String test = tests.getString(j);

                        ArrayList<DeviceInfo> list = deviceMap.get(test);
                        if (list == null) {
                            list = new ArrayList<DeviceInfo>();
                            deviceMap.put(test, list);
                        }

                        
                        list.add(info);
                    }

                    if (device.getString("key").equals(detected_device)) {
                        infoSet.add(info);
                    }
                }
                catch (Exception ex) {
                }
            }
            
            // A path counts only if that file exists on this phone. For example, if a device lists
            // two paths and only one exists, the device is still added once, through that path.
            for (String test : deviceMap.keySet()) {
                File f = new File(test);
				if (f.exists()) {
                    for (DeviceInfo device : deviceMap.get(test)) {
                        infoSet.add(device);
                    }
                }
            }
            
            // With the superuser setting on, every device that listed at least one path is
            // offered, whether it was detected or not.
            if (manager.settings.getBoolean("superuser", false)) {
                for (ArrayList<DeviceInfo> list : deviceMap.values()) {
                    for (DeviceInfo device : list) {
                        infoSet.add(device);
                    }
                }
            }

            // Nothing matched, so one placeholder is offered instead. It is built from the device
            // and model properties, has no recovery version and is marked not officially
            // supported, which keeps the dialog from ever being empty.
            if (infoSet.size() == 0) {
                String hardware = detected_device;
                if (hardware == null) {
                    hardware = "unsupported";
                }

                String model = SystemProperties.get("ro.product.model", null);
                if (model == null) {
                    model = manager.getString(R.string.unsupported_device);
                }
                
                DeviceInfo info = new DeviceInfo(hardware, model, null, false, null, null, false);
                infoSet.add(info);
            }

            ArrayList<DeviceInfo> infos = new ArrayList<DeviceInfo>(infoSet);
            // Sorting relies on DeviceInfo's natural order. names is filled afterwards, so dialog
            // item i is infos.get(i).
            Collections.sort(infos);

            String[] names = new String[infos.size()];
            for (int i = 0; i < infos.size(); i++) {
                names[i] = infos.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(manager);

            builder.setTitle(R.string.confirm_device);
            // DeviceSelectListener looks up the clicked index in infos, so names and infos must
            // stay in the same order.
            builder.setItems(names, new DeviceSelectListener(this, infos, promptUser));
            
            builder.create().show();
        }
        catch (Exception ex) {
            // A failure to read or parse the manifest, or a missing top-level field, only prints
            // the trace; no dialog is shown.
            ex.printStackTrace();
        }
    }
    
    @Override
    public boolean isInitialized() {
        return manager.initialized;
    }
}
