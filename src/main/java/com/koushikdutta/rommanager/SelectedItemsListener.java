/*
 * On OK in a multi-choice dialog, copies each item whose selected flag is set into result. It then
 * asks RomList to handle the key and process the selection.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SelectedItemsListener implements DialogInterface.OnClickListener {
    private final JSONArray items;

    final RomList list;
    private final boolean[] selected;
    private final ArrayList result;
    private final String key;
    private final JSONObject json;
    
    SelectedItemsListener(RomList romList, JSONArray items, boolean[] selected,
            ArrayList<JSONObject> result, String key, JSONObject json) {
        this.list = romList;
        this.items = items;
        this.selected = selected;
        this.result = result;
        this.key = key;
        this.json = json;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < items.length(); i++) {
            try {
                // The selected array must be at least as long as items and indexed in the same
                // order. An item that fails to parse as a JSONObject is logged and skipped, and
                // the remaining items are still added.
                if (selected[i]) {
                    JSONObject item = items.getJSONObject(i);
                    result.add(item);
                }
            }
            catch (JSONException e) {
                Log.e("Romlist", e.getLocalizedMessage(), e);
            }
        }

        list.handleSelection(key);
        list.processSelection(json, result);
    }
}
