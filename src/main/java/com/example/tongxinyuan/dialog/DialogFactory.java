/*
 * Shows a short toast in one static call; call it from the main thread.
 */
package com.example.tongxinyuan.dialog;

import android.content.Context;
import android.widget.Toast;

/** Small shared dialogs and toasts. */
public class DialogFactory {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
