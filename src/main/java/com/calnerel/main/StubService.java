/*
 * A Service with no behaviour of its own: onBind returns null, so it offers no binding interface.
 */
package com.calnerel.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StubService extends Service {
    public StubService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
