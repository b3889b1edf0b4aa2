/*
 * A single Robolectric test serves as a launcher. It starts the stub server, marks external
 * storage as mounted with a talvadex folder, runs RomManager through a full activity setup, prints
 * the title and each list row, and then renders the window into a 480x800 bitmap saved as
 * target/rommanager.png. A dialog still showing at the end is printed with its visible buttons and
 * drawn on top of the screen. NATIVE graphics mode makes Canvas drawing produce real bitmap
 * pixels.
 */
package com.koushikdutta.rommanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * README's start command: starts RomManager as a phone would, prints what the screen shows and
 * saves it as target/rommanager.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunRomManager {
    @Test
    public void run() throws Exception {
        StubServer.start();
        // a phone has its sdcard mounted, with the app's folder on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File("/sdcard/talvadex").mkdirs();
        // setup() takes the activity through create, start and resume, and idling the main looper
        // then runs the work it posted before the list is read.
        Activity manager = Robolectric.buildActivity(RomManager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + manager.getTitle());
        ListView list = manager.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // ListItem rows print their title, plus " - summary" when a summary is set; any other
            // row prints through its toString.
            if (row instanceof ListItem)
                System.out.println("    " + ((ListItem) row).title + (((ListItem) row).summary == null ? "" : " - " + ((ListItem) row).summary));
            else
                System.out.println(row);
        }
        // A fixed phone-sized canvas; the dialog is drawn later onto the same canvas.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        draw(manager.getWindow().getDecorView(), canvas, 480, 800);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is reported; getLatestDialog can return one that has
        // already been dismissed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            for (int button: new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
                Button b = dialog.getButton(button);
                if (b != null && b.getVisibility() == View.VISIBLE)
                    System.out.println("    [" + b.getText() + "]");
            }
            // The dialog is shifted 20 pixels in and 250 down and drawn 440 wide and at most 300
            // high, so it sits centred over the screen.
            canvas.translate(20, 250);
            draw(dialog.getWindow().getDecorView(), canvas, 440, 300);
        }
        // The target directory must already exist, because FileOutputStream does not create parent
        // folders.
        FileOutputStream out = new FileOutputStream("target/rommanager.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Lays a view out off-screen: exactly the given width, a height of at most the given value,
     * and layout at the measured height, so short content is not stretched. It then draws at the
     * canvas's current translation.
     */
    static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        view.draw(canvas);
    }
}
