/*
 * Produces ids from the current time formatted as yyMMddHHmmssSSS, multiplied by 100 plus a
 * per-millisecond sequence of 0 to 99, so the result of at most 17 digits fits a long. The static
 * state, guarded by the synchronized method, keeps ids strictly increasing even if the clock steps
 * back.
 */
package com.example.tongxinyuan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Makes unique record ids (cuid) like the server's: yyMMddHHmmssSSS plus two digits. */
public class KeyUtil {

    private static long lastMillis = -1;
    private static int seq = 0;

    /** A new id, unique and increasing within this process. */
    public static synchronized long getTableID() {
        long now = System.currentTimeMillis();
        if (now < lastMillis) {
            now = lastMillis;
        }
        if (now == lastMillis) {
            seq++;
            if (seq > 99) {
                // 同一毫秒内用完 100 个序号, 借用下一毫秒
                now = lastMillis + 1;
                seq = 0;
            }
        } else {
            seq = 0;
        }
        lastMillis = now;
        // SimpleDateFormat uses the device's default time zone, so ids follow local time.
        String stamp = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date(now));
        return Long.parseLong(stamp) * 100 + seq;
    }
}
