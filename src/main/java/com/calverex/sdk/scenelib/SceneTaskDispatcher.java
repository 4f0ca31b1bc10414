/*
 * Runs scene tasks in list order on one background thread, waiting on a latch for each task's
 * callback before starting the next. Once the loop ends, it reports the tasks that succeeded to
 * the local scene callback. stop() ends the loop early, and the callback still fires with whatever
 * succeeded so far.
 */
package com.calverex.sdk.scenelib;

import com.calverex.smart.home.sdk.api.IThingZigBeeConfigLocalSceneCallback;
import com.calverex.smart.home.sdk.bean.scene.SceneTask;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SceneTaskDispatcher {

    private final List<SceneTask> sceneTasks;
    /**
     * Volatile so the worker thread sees a stop() made on another thread.
     */
    private volatile boolean stopped;
    public CountDownLatch latch;
    private List<SceneTask> successfulTasks;
    private IThingZigBeeConfigLocalSceneCallback callback;
    private SceneTaskExecutor executor;
    private Thread worker;

    public SceneTaskDispatcher(List<SceneTask> sceneTasks) {
        this.sceneTasks = sceneTasks;
    }

    public void start(IThingZigBeeConfigLocalSceneCallback callback) {
        successfulTasks = new ArrayList<>();
        this.callback = callback;
        executor = new SceneTaskExecutor();
        // Runs the tasks one after another, waiting for each result before starting the next.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (SceneTask task : sceneTasks) {
                    if (stopped) {
                        break;
                    }
                    // A fresh latch for each task; stop() counts down whichever one is current,
                    // releasing the wait.
                    latch = new CountDownLatch(1);
                    String entityId = task.getEntityId();
                    Map<String, Object> data = task.getExecutorProperty();

                    executor.execute(entityId, data, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            latch.countDown();
                        }

                        @Override
                        public void onSuccess() {
                            // Only successes are recorded; failed tasks are left out and their
                            // error codes are not passed on.
                            successfulTasks.add(task);
                            latch.countDown();
                        }
                    });

                    try {
                        // If interrupted, the stack trace is printed and the loop goes on,
                        // checking stopped before the next task.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on the worker thread; the second argument is always an empty map.
                SceneTaskDispatcher.this.callback.onLocalSceneConfigSuccess(successfulTasks, new HashMap<>());
            }
        });
        worker.start();
    }

    public void stop() {
        stopped = true;
        if (worker != null) worker.interrupt();
        if (latch != null) latch.countDown();
    }
}
