package com.minovan.txy.activity;

/**
 * The doctor and education pages of the parenting list (extras url and activity, as
 * WebViewActivity takes them).
 */
public class WebViewActivity2 extends WebViewActivity {
}
