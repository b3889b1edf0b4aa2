/*
 * Screen that switches the backup web server service on and off and shows where to reach it. The
 * toggle starts or stops NandroidWebServer depending on the enabled flag. refreshService
 * recomputes that flag from the running services every half second and updates the icon and the
 * URL text at the same time. Polling stops once onDestroy sets mDestroyed.
 */
package com.koushikdutta.rommanager.nandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.Settings;
import com.koushikdutta.su.SuRunner;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NandroidServerActivity extends Activity {
    ImageView mToggle;
    TextView mStatus;
    TextView mDownloadAt;
    /**
     * Set in onDestroy and checked before each re-post, so the refresh loop ends with the
     * activity.
     */
    boolean mDestroyed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nandroid_server);
        
        mStatus = (TextView) findViewById(R.id.status);
        mDownloadAt = (TextView) findViewById(R.id.download_at);
        // The toggle acts on enabled as last computed by refreshService, not on a fresh check.
        AnimatedView.setOnClickListener(mToggle = (ImageView) findViewById(R.id.toggle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enabled) {
                    stopService(new Intent(NandroidServerActivity.this, NandroidWebServer.class));
                }
                else {
                    startService();
                }
            }
        });
        
        // A start extra launches the server on open; removing it means later reads of this intent
        // no longer request a start.
        if (getIntent().getBooleanExtra("start", false)) {
            getIntent().removeExtra("start");
            startService();
        }
        refreshService();
    }

    /**
     * Runs a trivial su command on its own thread so the su call does not block the UI thread, and
     * discards its result. It then starts the service right away without waiting for that command.
     */
    void startService() {
        // run a ls through su in the background
        new Thread() {
            public void run() {
                SuRunner runner = new SuRunner();
                runner.addCommand("ls");
                runner.runSuCommandForResult(NandroidServerActivity.this);
            };
        }.start();
        startService(new Intent(NandroidServerActivity.this, NandroidWebServer.class));
    }
    
    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }
    
    /**
     * True when NandroidWebServer appears among the running services; only refreshService writes
     * it.
     */
    boolean enabled;
    private void refreshService() {
        ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
        enabled = false;
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (NandroidWebServer.class.getName().equals(service.service.getClassName())) {
                enabled = true;
                break;
            }
        }
        
        if (enabled) {
            mToggle.setImageResource(R.drawable.server_on);

            // The wifi.interface property names the network interface, and its first IPv4 address
            // is used. Any failure leaves ip null, so the WifiManager fallback runs.
            String ip = SystemProperties.get("wifi.interface");

            if (ip != null) {
                try {
                    NetworkInterface iface = NetworkInterface.getByName(ip);
                    // Cleared so that only an address actually found on the interface survives.
                    ip = null;
                    if (iface != null) {
                        Enumeration<InetAddress> iter = iface.getInetAddresses();
                        for (;iter.hasMoreElements();) {
                            InetAddress addr = iter.nextElement();
                            if (addr instanceof Inet4Address) {
                                ip = addr.getHostAddress();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            
            if (ip == null) {
                try {
                    WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
                    // getIpAddress keeps the first octet in the low byte, so the bytes are taken
                    // from lowest to highest; a value whose low byte is 0x0A gives an address
                    // starting with 10.
                    int ipAddress = wm.getConnectionInfo().getIpAddress();
                    InetAddress address = InetAddress.getByAddress(new byte[] { 
                            (byte)ipAddress,
                            (byte)(ipAddress >>> 8),
                            (byte)(ipAddress >>> 16),
                            (byte)(ipAddress >>> 24)
                    });
                    ip = address.getHostAddress();
                } catch (Exception e) {
                    ip = null;
                }
            }
            if (ip != null) {
                mStatus.setText(R.string.download_backups_running);
                // The port in the URL comes from the port setting, which defaults to 4000.
                mDownloadAt.setText("http://" + ip + ":" + Settings.getInstance(this).getInt("port", 4000) + "/");
            }
            else {
                mStatus.setText(R.string.download_backups_what);
                mDownloadAt.setText(" ");
            }
        }
        else {
            mToggle.setImageResource(R.drawable.server_off);
            mStatus.setText(R.string.download_backups_off);
            mDownloadAt.setText(" ");
        }
        
        // Each call schedules the next one 500 ms later on a handler created on this thread,
        // giving a poll that lasts until the activity is destroyed.
        if (!mDestroyed) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshService();
                }
            }, 500);
        }
    }
}
