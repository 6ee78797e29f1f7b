package com.minovan.txy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

/** Offers to share a just-published item through the system share sheet. */
public class ShareDialogUtil {

    /**
     * Asks whether to share title/content/url; "分享" opens the system chooser. However the
     * dialog closes, handler gets what=0 (the caller closes itself). imagePath, imageUrl and
     * site are accepted for the callers but not sent: the share is plain text.
     */
    public static void shareDialog(final Activity activity, String shareTitle,
            final String content, final String title, String imagePath, String imageUrl,
            String site, final String url, final Handler handler) {
        final StringBuilder text = new StringBuilder();
        if (title != null && title.length() > 0) {
            text.append(title).append('\n');
        }
        if (content != null && content.length() > 0) {
            text.append(content).append('\n');
        }
        if (url != null) {
            text.append(url);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(shareTitle)
                .setMessage(title)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, title);
                        send.putExtra(Intent.EXTRA_TEXT, text.toString());
                        activity.startActivity(Intent.createChooser(send, "分享到"));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        dialog.show();
    }
}
