package com.calnerel.service;

import com.calnerel.core.AppConfig;
import com.calnerel.entity.ServerEntity;
import com.calnerel.main.AppState;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import data.remote.api.PlaylistLoader;
import data.remote.api.callback.SyncListener;

/**
 * The job a push data message schedules: reloads the playlist from the current server, so the
 * lists are fresh when the user opens the app. Started without the app's screens, it first reads
 * the config and takes the first listed server.
 */
public class SyncJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters job) {
        AppState appState = AppState.getInstance();
        // An empty URL means the app's screens never set up the state. get(0) needs the server
        // list to hold at least one entry.
        if (appState.currentServer.getServerURL().isEmpty()) {
            new AppConfig(this, false).load(getPackageName());
            appState.currentServer = ServerEntity.getServerList(this).get(0);
        }
        new PlaylistLoader(this, new SyncListener() {
            @Override
            public void onSuccess(Object result) {
                // false: the job ran to its end and needs no reschedule.
                jobFinished(job, false);
            }

            @Override
            public void onFailure(Object reason) {
                // true asks for a reschedule; by now the loader has already applied the cached
                // playlist.
                jobFinished(job, true);
            }
        }).load();
        // true: the work goes on in the loader's thread, and the job ends through jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // true asks for the job to run again when it is stopped before finishing.
        return true;
    }
}
