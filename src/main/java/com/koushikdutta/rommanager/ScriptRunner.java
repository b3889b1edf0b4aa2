package com.koushikdutta.rommanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Runs the script of the "script" extra through su and shows its output as it comes, under the
 * "title" extra.
 */
public class ScriptRunner extends Activity {
    Handler handler = new Handler();
    TextView outputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        ScrollView scrollView = new ScrollView(this);
        outputView = new TextView(this);
        scrollView.addView(outputView);
        setContentView(scrollView);
        new ScriptOutputThread(this, getIntent().getStringExtra("script"), scrollView).start();
    }
}
