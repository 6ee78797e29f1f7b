package com.minovan.txy.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An AsyncTask-like job that runs on its own thread pool (so a slow job never queues behind
 * others) and delivers its result on the main thread.
 */
public abstract class AbsAsyncTask<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AbsAsyncTask");
                    t.setDaemon(true);
                    return t;
                }
            });

    /** Runs on a worker thread. */
    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    /** Runs on the main thread with doInBackground's result. */
    protected void onPostExecute(Result result) {
    }

    /** Starts doInBackground(params) on a worker thread and returns this task. */
    @SafeVarargs
    public final AbsAsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    // 后台出错: 不再回调
                    e.printStackTrace();
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
