/*
 * A process-wide registry of live SDK activities, built lazily as a singleton. onActCreate fills
 * it, and onActFinish or finishAll empty it.
 */
package com.alritra.gamesdk.activity;

import android.app.Activity;

import java.util.Vector;

public class ActivityStack {
    /**
     * Activity对其进行管理
     */
    private static ActivityStack instance;

    private Vector<Activity> activities = null;

    private ActivityStack() {
        this.activities = new Vector<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Finishes each activity that is not already finishing, then clears the whole list.
     */
    public void finishAll() {
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.removeAllElements();
    }

    public void onActCreate(Activity act) {
        activities.add(act);
    }

    public void onActFinish(Activity act) {
        if (activities.contains(act)) {
            activities.remove(act);
        }
    }

    /**
     * Counts the activities in act's task whose class differs from act's, so any instance of act's
     * own class is ignored. Example: with A and B in one task, isEmpty(B) counts A, gets 1 and
     * returns false.
     */
    public boolean isEmpty(Activity act) {
        int restCount = 0;
        for (Activity acti : activities) {
            if (acti.getTaskId() == act.getTaskId()
                    && !acti.getComponentName().getClassName().equals(act.getComponentName().getClassName())) {
                restCount++;
            }
        }
        return restCount <= 0;
    }
}
