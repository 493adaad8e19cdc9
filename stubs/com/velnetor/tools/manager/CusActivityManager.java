// Stand-in for the maker's tools library, which is not served: keeps the open wallet activities.
package com.velnetor.tools.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CusActivityManager {
    private static final CusActivityManager INSTANCE = new CusActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static CusActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public Activity findActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.remove(activity);
        // A destroyed one (onDestroy, also on a configuration change) is not finished again.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }
}
