package com.belnotro.cms3;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's own local service. InputList and OutputList bind to it and load their lists once it
 * is connected.
 */
public class LocalService extends Service {
    private final IBinder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
