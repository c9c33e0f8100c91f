/*
 * Stand-in for Firebase JobDispatcher's JobParameters: carries the android.app.job.JobParameters of
 * the running job, so that JobService.jobFinished can end it.
 */
package com.firebase.jobdispatcher;

public class JobParameters {
    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
