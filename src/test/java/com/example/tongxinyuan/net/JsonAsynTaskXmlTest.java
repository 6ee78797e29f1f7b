/*
 * Calls the version-check SOAP method through JsonAsynTaskXml and records what its listener
 * receives. call builds the task with a fixed service, method and params, optionally overrides the
 * endpoint, and waits up to 30 s for the background work. It then idles the main looper so the
 * listener runs and sets result.
 */
package com.example.tongxinyuan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.tongxinyuan.GridTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The one SOAP client against the backend stand-in (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class JsonAsynTaskXmlTest {

    /**
     * Starts as "unset" so a listener that never ran can be told apart from one that received
     * null.
     */
    private String result = "unset";

    private String call(String endPoint) throws Exception {
        JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
            @Override
            public void onComplete(String data) {
                result = data;
            }
        }, RuntimeEnvironment.getApplication(), false, false);
        task.setArg0("TxyVersion");
        task.setArg1("selectLastVersionService");
        Map<String, String> params = new HashMap<String, String>();
        params.put("resource", "android");
        task.setParams(params);
        if (endPoint != null) {
            task.setEndPoint(endPoint);
        }
        task.execute();
        // get blocks only until the background work finishes. The listener is reached through the
        // main looper, which is why the idle on the next line is needed before result is read.
        task.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void versionCheckReachesTheStandInAndTheListenerGetsItsJson() throws Exception {
        JSONObject json = new JSONObject(call(null));
        assertEquals("000", json.getString("returnCode"));
        assertEquals("1", json.getJSONArray("selectLastVersion").getJSONObject(0).getString("VERSION_ID"));
    }

    @Test
    public void withoutAnEndPointTheCallGoesOverTls() throws Exception {
        assertTrue(GridTestSupport.overTlsOnly(() -> call(null) != null));
    }

    @Test
    public void withTheServerDownTheListenerGetsNull() throws Exception {
        // Port 9 of this machine: nothing listens there.
        assertNull(call("http://ws.schoolapp.example:9/zk-ws/service/commonService"));
    }
}
