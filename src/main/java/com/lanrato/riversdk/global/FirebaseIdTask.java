/*
 * Fetches the Firebase instance id through FirebaseHelper, passing a Runnable that schedules a new
 * FirebaseIdTask on a freshly created router.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.firebase.FirebaseHelper;
import com.lanrato.riversdk.core.router.RouterManager;
import com.lanrato.riversdk.core.RouterInitTask;
import com.lanrato.riversdk.core.task.TaskRouter;

/**
 * Job 拉取 firebase instance Id
 */
public class FirebaseIdTask extends RouterInitTask {
    public static final String TAG = "FirebaseIdTask";
    private Context appContext;

    public FirebaseIdTask(Context appContext){
        super(TAG);
        this.appContext = appContext;
    }

    @Override
    public void execute() {
        FirebaseHelper.fetchInstanceId(appContext, new Runnable() {
            @Override
            public void run() {
                // Each run makes its own router from RouterManager instead of reusing the one
                // executing this task, queues a new task with the same context and starts it.
                TaskRouter router = RouterManager.getInstance().createRouter();
                router.addTask(new FirebaseIdTask(appContext));
                router.start();
            }
        });
    }
}
