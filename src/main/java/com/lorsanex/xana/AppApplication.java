/*
 * Tracks every activity from creation to destruction through lifecycle callbacks registered in
 * onCreate, so applicationExit can finish all of them and then kill the process. onCreate also
 * publishes the single instance for getInstance. It then starts a GetAllColumnsTask on the shared
 * cached thread pool, which runs it off the main thread.
 */
package com.lorsanex.xana;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorsanex.xana.module.affairs.GetAllColumnsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application: keeps the open activities so that the app can be ended as a whole.
 */
public class AppApplication extends Application {

    /**
     * 给不怕排队的后台任务用的线程池
     */
    public static final Executor FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static AppApplication instance;

    /**
     * Each activity is added in onActivityCreated and stays here until onActivityDestroyed removes
     * it.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
        // 启动时取一次全部栏目，存入栏目表
        new GetAllColumnsTask().executeOnExecutor(FULL_TASK_EXECUTOR, this);
    }

    /**
     * 退出应用：先关闭所有打开的界面，再结束进程
     */
    public void applicationExit() {
        // Loops over a copy so that removals made by onActivityDestroyed cannot change the list
        // while it is being iterated.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
        // Kills this app's own process after the activities are finished, so code after this call
        // does not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
