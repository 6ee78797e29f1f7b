/*
 * Creates a popup that closes on outside touches and places it near an anchor view. Callers build
 * the window with newBasicPopupWindow and set its content. They then call showLikeQuickAction with
 * that content as root, so the placement can use its measured size.
 */
package com.example.tongxinyuan.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** Builds drop-down popup windows and shows them above an anchor. */
public class PopupHelperUtil {

    /** A focusable wrap-content popup that closes when touched outside. */
    public static PopupWindow newBasicPopupWindow(Context context) {
        final PopupWindow window = new PopupWindow(context);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives because outside touches are enabled below; returning true
                // marks the touch handled after dismissing.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        // Focusable lets the popup take key input from the window beneath it while it is shown.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // 需要背景, 点外部才能关闭
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return window;
    }

    /**
     * Shows the popup centred horizontally just above the anchor, or below it when there is no
     * room above.
     */
    @SuppressWarnings("deprecation")
    public static void showLikeQuickAction(PopupWindow window, View root, View anchor,
            WindowManager windowManager, int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorTop = location[1];
        int anchorBottom = location[1] + anchor.getHeight();

        // Measured with no constraints because the content is not laid out yet; this gives its
        // natural size.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rootWidth = root.getMeasuredWidth();
        int rootHeight = root.getMeasuredHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // Centred on the screen, not on the anchor: a 600 px popup on a 1080 px screen starts at x
        // 240 plus xOffset.
        int xPos = (screenWidth - rootWidth) / 2 + xOffset;
        int yPos = anchorTop - rootHeight + yOffset;
        // With the anchor top at 300, a 200 px popup gets yPos 100 plus yOffset. A 400 px popup
        // does not fit above, so it goes to the anchor bottom instead.
        if (rootHeight > anchorTop) {
            yPos = anchorBottom + yOffset;
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
