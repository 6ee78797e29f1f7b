package com.minovan.txy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows toasts through one reused Toast, so a new message replaces the old one at once. */
public class ToastAlone {

    private static Toast toast;
    private static Context toastContext;

    /** Safe from any thread: off the main thread the toast is posted to it. */
    public static void showToast(final Context context, final String text, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text, duration);
                }
            });
            return;
        }
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (toast == null || toastContext != app) {
            toast = Toast.makeText(app, text, duration);
            toastContext = app;
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
