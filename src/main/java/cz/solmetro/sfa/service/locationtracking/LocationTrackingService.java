package cz.solmetro.sfa.service.locationtracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Tracks the device's location while the user allows it.
 */
public class LocationTrackingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
