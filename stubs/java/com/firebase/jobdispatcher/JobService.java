// Stand-in for firebase-jobdispatcher's JobService (the library is not served here): each start
// runs onStartJob; the service stops once the job is finished, or at once when onStartJob says
// no work is left.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ignores needsReschedule, which makes the library retry the job.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Job job = new Job(getClass(), intent.getStringExtra(EXTRA_TAG));
        if (!onStartJob(job)) stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
