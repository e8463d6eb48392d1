/*
 * Runs registered IntervalTasks in response to broadcasts: screen on or off, main activity start,
 * and cloud activation messages. A broadcast runs every task at most once per three minutes,
 * tracked in preferences, except a cloud "start" activation, which runs them at once. Tasks run
 * one after another on a single background thread. Main activity starts also schedule a delayed
 * activation check, at most once a minute.
 */
package org.welmero.extention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.interlaken.common.utils.InfoLoader;
import org.welmero.bean.ActivationBean;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public enum TaskDispatcher {

    instance;

    private static BroadcastReceiver screenReceiver;
    /**
     * Tasks are keyed by id; registering an id again replaces the earlier task.
     */
    private static final SparseArray<IntervalTask> tasks = new SparseArray<>();
    /**
     * A single thread makes the queued tasks run one at a time, in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final long triggerInterval = TimeUnit.MINUTES.toMillis(3);

    /**
     * 注册系统屏幕及用户使用手机检测行为
     */
    public void registerScreenReceiver(Context context) {

        if (screenReceiver == null) {
            synchronized (TaskDispatcher.class) {
                screenReceiver = new ScreenReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction("org.welmero.act.mainactivity.start");
                filter.addAction("org.welmero.action.cloud");
                context.registerReceiver(screenReceiver, filter);
            }
        }

    }

    public synchronized static void registerTask(int id, IntervalTask task) {
        tasks.put(id, task);
    }

    private static void runTasks(final Context context) {
        // 如果尚未加载过，后台加载一次
        if (TextUtils.isEmpty(InfoLoader.cachedValue)) {
            // Loading runs off the caller's thread and is not awaited; the tasks are queued
            // straight away.
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    new InfoLoader(context).load();
                    return null;
                }
            });
        }

        // Only ids are captured here; each queued job looks up its task when it runs, so a task
        // registered later under the same id is the one executed.
        final int size = tasks.size();
        for (int i = 0; i < size; i++) {

            final int taskId = tasks.keyAt(i);

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    runTask(context, taskId);
                }
            });
        }
    }

    private static void runTask(Context context, int taskId) {
        IntervalTask task = tasks.get(taskId);
        // The run time is stored before the outcome is checked, so a failed attempt still counts
        // toward the short retry spacing in shouldRun.
        if (task != null && task.shouldRun(context)) {
            task.recordRun(context);
            if (task.isSuccessful()) {
                task.recordSuccess(context);
            }
        }
    }

    private static class ScreenReceiver extends BroadcastReceiver {

        /**
         * This limit is held per receiver instance rather than in preferences, so the one-minute
         * limit starts over when the process restarts.
         */
        private long lastMainStart = 0L;

        @Override
        public void onReceive(final Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("org.welmero.act.mainactivity.start")) {
                // 主界面启动时触发，一分钟内只处理一次
                long now = System.currentTimeMillis();
                long diff = now - lastMainStart;
                if (now < lastMainStart || diff >= TimeUnit.MINUTES.toMillis(1)) {
                    lastMainStart = now;
                    scheduleStartupCheck(context);
                }
            }

            // Every action that got this far, including main activity start, then goes through the
            // shared task-run throttle.
            handleTrigger(context, intent, action);

        }

        private void handleTrigger(Context context, Intent intent, String action) {

            final String LAST_TRIGGER_KEY = "pref_last_trigger_screen";
            boolean isCloudPulse = false;

            if (action.equals("org.welmero.action.cloud")) {

                String actionName;
                ActivationBean activationBean;
                try {
                    actionName = intent.getStringExtra("extra_action_name");
                    // Cloud broadcasts other than "activation", or with unreadable extras or no
                    // bean, end here without recording activation or running tasks.
                    if (TextUtils.isEmpty(actionName) || !actionName.equals("activation")) {
                        return;
                    }
                    activationBean = intent.getParcelableExtra("extra_action_data");
                } catch (RuntimeException e) {
                    return;
                }
                if (activationBean == null) {
                    return;
                }
                PlanetNeptune.getInstance().recordActivation(context);
                if ("start".equals(activationBean.action)) {
                    isCloudPulse = true;
                }

            }

            long now = System.currentTimeMillis();
            // A cloud "start" uses 0 as the last time, so the interval check passes and tasks run
            // immediately. Any other broadcast arriving 2 minutes after the last run is ignored,
            // because 2 is less than 3 minutes.
            long last = isCloudPulse ? 0 : SpUtils.getLong(context, LAST_TRIGGER_KEY, -1L);
            long diff = now - last;
            if (now < last || diff >= triggerInterval) {
                SpUtils.setLong(context, LAST_TRIGGER_KEY, now);
                runTasks(context);
            }
        }
    }

    /**
     * 启动后一段时间触发检查
     * 检查设备是否激活
     */
    private static void scheduleStartupCheck(final Context context) {

        // Checks activation 3 s after main-activity start, in the background. onActivated is
        // called only when the check returns true.
        Task.delay(3000).continueWithTask(new Continuation<Void, Task<Boolean>>() {

            @Override
            public Task<Boolean> then(Task<Void> task) throws Exception {
                TaskCompletionSource tcs = new TaskCompletionSource();
                boolean isAct = computeActivation(context);
                tcs.setResult(isAct);
                return tcs.getTask();
            }
        }, Task.BACKGROUND_EXECUTOR).onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
            // This step is reached only if computeActivation finished without throwing; a faulted
            // first step skips onActivated.
            @Override
            public Task<Boolean> then(Task<Boolean> task) throws Exception {
                TaskCompletionSource tcs = new TaskCompletionSource();
                Boolean isAct = task.getResult();
                if (isAct != null && isAct) {
                    PlanetNeptune.getInstance().onActivated();
                }
                tcs.setResult(true);
                return tcs.getTask();
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

    /**
     * Reads the cached "ACT" flag and, only while it is false, asks for the "home" activation
     * info, treating status 0 as activated. The result is cached either way, so a false result is
     * queried again on the next check.
     */
    private static boolean computeActivation(Context context) {

        final String SP_ACTIVATION = "ACT";
        boolean isAct = SpUtils.getBoolean(context, SP_ACTIVATION, false);
        int status = 0;
        if (!isAct) {
            status = PlanetNeptune.getInstance().getActivationInfo("home").status;
            isAct = status == 0;
            SpUtils.setBoolean(context, SP_ACTIVATION, isAct);
        }
        return isAct;
    }

}
