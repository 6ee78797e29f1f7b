package com.example.tongxinyuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.PrefsUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** For the parents'-grid screen tests: a login's prefs, the test's own stand-in calls, waiting for replies. */
public final class GridTestSupport {

    public interface Check {
        boolean ok() throws Exception;
    }

    /** The prefs LoginInterface leaves for a seed user (tenant 1001, school 10012001), and a store for it. */
    public static void signIn(String account, String type, String orgIds) throws Exception {
        // DBManager keeps the Context of its first caller; each test has a new application.
        Field instance = DBManager.class.getDeclaredField("dbManager");
        instance.setAccessible(true);
        instance.set(null, null);
        Context c = RuntimeEnvironment.getApplication();
        PrefsUtils.writePrefs(c, "mAccounts", account);
        PrefsUtils.writePrefs(c, "type", type);
        PrefsUtils.writePrefs(c, "TENANT_ID", "1001");
        PrefsUtils.writePrefs(c, "SCHOOLID", "10012001");
        PrefsUtils.writePrefs(c, "ORG_IDS", orgIds);
    }

    /** One SOAP call to the stand-in (keyValues: k1, v1, k2, v2...), its JSON reply. */
    public static JSONObject call(String service, String method, String... keyValues) throws Exception {
        final String[] reply = new String[1];
        JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
            @Override
            public void onComplete(String result) {
                reply[0] = result;
            }
        }, RuntimeEnvironment.getApplication(), false, false);
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        task.setArg0(service);
        task.setArg1(method);
        task.setParams(params);
        task.execute();
        task.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(reply[0]);
    }

    /** check's answer on a network that lets only TLS through: plain http goes to a closed port. */
    public static boolean overTlsOnly(Check check) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            return check.ok();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Runs the main looper until check holds (the stand-in's replies come on other threads). */
    public static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("timed out waiting", check.ok());
    }
}
