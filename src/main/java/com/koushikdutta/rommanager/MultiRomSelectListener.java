/*
 * One step in a chain of dialogs that picks ROM entries one at a time. A click adds the entry
 * chosen for this step to the roms list, then asks RomList to prompt the next step. The other
 * fields are passed along unchanged, so every step works on the same info, options, arrays and
 * collected list.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MultiRomSelectListener implements DialogInterface.OnClickListener {
    final RomList romList;
    private final ArrayList roms;
    private final JSONArray romArray;
    private final int[] selections;
    private final int index;
    private final JSONObject romInfo;
    private final JSONObject romOptions;
    private final JSONArray sectionsArray;
    private final JSONArray extrasArray;
    private final boolean[] checked;

    MultiRomSelectListener(RomList romList, ArrayList roms, JSONArray romArray, int[] selections, int index, JSONObject romInfo, JSONObject romOptions, JSONArray sectionsArray, JSONArray extrasArray, boolean[] checked) {
        this.romList = romList;
        this.roms = roms;
        this.romArray = romArray;
        this.selections = selections;
        this.index = index;
        this.romInfo = romInfo;
        this.romOptions = romOptions;
        this.sectionsArray = sectionsArray;
        this.extrasArray = extrasArray;
        this.checked = checked;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // selections[index] is the romArray position picked for this step. For example, with
            // selections {2, 0} and index 0, element 2 is added and the next prompt gets index 1.
            roms.add(romArray.getJSONObject(selections[index]));
        }
        catch (JSONException e) {
            // On a bad entry the error is logged and nothing is added, yet promptNextRom still
            // runs with index + 1.
            Log.e("Romlist", e.getLocalizedMessage(), e);
        }
        romList.promptNextRom(romInfo, romOptions, sectionsArray, extrasArray, index + 1, selections, checked, roms);
    }
}
