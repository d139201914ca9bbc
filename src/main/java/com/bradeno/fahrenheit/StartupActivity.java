/*
 * Launcher activity that decides whether to start the main Fahrenheit activity and then finishes
 * itself. needStartApp scans the running tasks. onCreate shows banner_2's banner, starts
 * Fahrenheit only when needStartApp returns true, and then finishes.
 */
package com.bradeno.fahrenheit;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

import unnamed.banner_2;

public class StartupActivity extends Activity {

    // True unless this package already runs a task with more than one activity
    private boolean needStartApp() {
    	final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(1024);

    	if(!recentTasks.isEmpty()) {
    		final String curPackage = getPackageName();

    		final int size = recentTasks.size();
    		for (int i = 0; i < size; ++i) {
    			final ActivityManager.RunningTaskInfo taskInfo = recentTasks.get(i);

    			// Only the first task based in this package decides. For example, a task holding
    			// just this activity has numActivities 1, so the app is started; a task with 2
    			// activities returns false.
    			if(curPackage.equals(taskInfo.baseActivity.getPackageName())) {
    				if(taskInfo.numActivities == 1) {
    					return true;
    				} else {
    					return false;
    				}
    			}
    		}
    	}
    	// An empty list, or no task from this package, also starts the app.
    	return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	banner_2.showBanner(this);
        super.onCreate(savedInstanceState);

        if(needStartApp()) {
            Intent mainActivity = new Intent(this, Fahrenheit.class);
            startActivity(mainActivity);
        }
        // Runs on both paths, so this activity does not stay open after onCreate.
        finish();
    }
}
