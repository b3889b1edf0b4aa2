/*
 * Bound service that returns the same ApiServiceBinder, created along with the service, to every
 * onBind call.
 */
package com.koushikdutta.rommanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.koushikdutta.rommanager.api.RomManagerServiceStub;

public class ROMManagerAPIService extends Service {
    RomManagerServiceStub binder = new ApiServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
}
