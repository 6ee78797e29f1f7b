package com.minovan.txy.flake;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** The gold "童豆" reward toast (sign-in, reading, posting, likes). */
public class DvAppUtil {

    /** Shows, centred in gold, that credit 童豆 were earned. */
    @SuppressWarnings("deprecation")
    public static void showToast_gold(Context context, String credit) {
        String text = "恭喜获得" + credit + "童豆";
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // makeText 保留文字, 再换成金色的视图
        Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (20 * density);
        int padV = (int) (12 * density);

        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(18);
        tv.setTextColor(Color.parseColor("#FFD700"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(10 * density);
        bg.setStroke((int) (2 * density), Color.parseColor("#FFB300"));
        tv.setBackground(bg);

        toast.setView(tv);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
