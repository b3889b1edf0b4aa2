package com.koushikdutta.rommanager;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import org.junit.Test;

public class MainScreenTest extends AppTest {
    @Test
    public void firstRunWarnsThenChecksRoot() throws Exception {
        RomManager manager = start(RomManager.class, null);
        AlertDialog warning = dialogSaying(manager.getString(R.string.brick_warning));
        press(warning, AlertDialog.BUTTON_POSITIVE);
        assertFalse(settings().getBoolean("is_first_run", true));
        dialogSaying(manager.getString(R.string.no_su));
        assertEquals(1, settings().getInt("launch_count", 0));
    }
}
