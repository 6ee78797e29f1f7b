/*
 * Runs one SOAP "execute" call off the UI thread and delivers the response text to a listener.
 * Callers set the endpoint, arg0, arg1 and params before execute(). doInBackground packs them with
 * a fixed "json" argument and a header built from the stored account, posts to the endpoint, and
 * returns the response as a string, or null on any failure. onPostExecute dismisses the optional
 * dialog, logs the result and passes it on.
 */
package com.example.tongxinyuan.net;

import android.content.Context;
import android.os.AsyncTask;

import com.cn.umi.R;
import com.example.tongxinyuan.dialog.CustomProgressDialog;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.PrefsUtils;

import java.io.IOException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class JsonAsynTaskXml extends AsyncTask<Void, Void, String> {
    private String endPoint;
    private String arg0;
    private String arg1;
    private Context context;
    private String param = "";
    private CustomProgressDialog progressDialog;
    private WebServiceListenerXml lisener;
    private boolean iSprogressShow;
    private boolean isSheep;
    private static final String TAG = "JsonAsynTaskXml";

    /**
     * The dialog appears only when iSprogressShow is true and context is non-null; isSheep adds a
     * short delay before the request is sent.
     */
    public JsonAsynTaskXml(WebServiceListenerXml lisener, Context context, boolean iSprogressShow, boolean isSheep) {
        this.iSprogressShow = iSprogressShow;
        this.isSheep = isSheep;
        this.context = context;
        if (iSprogressShow) {
            if (context != null) {
                progressDialog = new CustomProgressDialog(context, R.style.progressDialog);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
        this.lisener = lisener;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Appends "key=value;" for every entry in the map's iteration order; for example, {a=1, b=2}
     * in that order gives "a=1;b=2;". Repeated calls accumulate, and a param never set stays "".
     */
    public void setParams(Map<String, String> map) {
        for (String key : map.keySet()) {
            param = param + key + "=" + map.get(key) + ";";
        }
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    @Override
    protected void onPostExecute(String result) {
        if (iSprogressShow) {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        // Appending "" lets a null result be logged as "null".
        LogUtils.e(TAG, result + "");
        lisener.onComplete(result);
    }

    @Override
    protected String doInBackground(Void... params) {
        String requsResult = null;
        String methodName = "execute";
        if (isSheep) {
            try {
                // Waits 100 ms before building the request when isSheep is set.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String nameSpace = "http://agent.service.emss.zk.com/";
        SoapObject soapObject = new SoapObject(nameSpace, methodName);
        soapObject.addProperty("arg0", this.arg0);
        soapObject.addProperty("arg1", this.arg1);
        soapObject.addProperty("arg2", param);
        soapObject.addProperty("arg3", "json");
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        soapEnvelope.bodyOut = soapObject;
        LogUtils.e("param", param);
        // The SOAP header comes from the stored "mAccounts" preference, so the request carries the
        // current account.
        soapEnvelope.headerOut = SoapHeader.getElement(PrefsUtils.readPrefs(context, "mAccounts"));
        if (endPoint == null)
            endPoint = "https://ws.schoolapp.example/zk-ws/service/commonService";
        LogUtils.e("TAG", endPoint);
        // 40000 is the transport timeout in milliseconds.
        HttpTransportSE aht = new HttpTransportSE(endPoint, 40000);
        try {
            aht.call(null, soapEnvelope); // 调用服务
            // Any IOException or other failure leaves requsResult null, so the listener receives
            // null and must handle it.
            requsResult = soapEnvelope.getResponse().toString();
        } catch (IOException e) {
            e.printStackTrace();
            if (iSprogressShow) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (iSprogressShow) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
        return requsResult;

    }

}
