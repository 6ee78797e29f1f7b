/*
 * Abstract AsyncTask base that shows a progress dialog from its constructor when a context is
 * given. In onPostExecute it dismisses that dialog and hands the result to the listener.
 * Subclasses supply doInBackground, and the listener is called unconditionally, so it must be
 * non-null.
 */
package com.example.tongxinyuan.net;

import android.content.Context;
import android.os.AsyncTask;

import com.cn.umi.R;
import com.example.tongxinyuan.dialog.CustomProgressDialog;

/**
 * 异步请求数据
 */
public abstract class JsonAsynTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private CustomProgressDialog progressDialog;
    private WebServiceListener<Result> lisener;

    public JsonAsynTask(WebServiceListener<Result> lisener, Context context) {
        if (context != null) {
            progressDialog = new CustomProgressDialog(context, R.style.progressDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        this.lisener = lisener;
    }

    @Override
    protected void onPostExecute(Result data) {
        if (progressDialog != null)
            progressDialog.dismiss();
        lisener.onComplete(data);
    }

}
