/*
 * Exercises the wallet, video payment, withdrawal and points screens under Robolectric against
 * live services. A private call helper runs JsonAsynTaskXml to completion to set or read server
 * state, and credit reads the account's balance and points through it. The polling helpers
 * (waitFor, firstRow and the history loop) idle the main looper and sleep in 50 ms steps, up to
 * 400 times, comparing text built by shown, rows and texts, which flatten visible TextViews into
 * one space-joined string. login writes the prefs as a login leaves them, so each test calls it
 * before building any screen. Dialog lookups always go to ShadowDialog's latest dialog, so each
 * step acts on whichever dialog opened last.
 */
package com.minovan.txy.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.ExchangedActivity;
import com.example.tongxinyuan.activity.TongDouDetailActivity;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;
import com.example.tongxinyuan.view.AbPullListView;
import com.minovan.txy.activity.VideoListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The wallet, payments and points against the backend stand-in (stubs/start.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Two prices in the JSON shape PayOrderActivity takes as selectVideoPrice; the tests only ever
     * buy the first, 30 for 30 days.
     */
    private static final String PRICES = "[{\"NAME\":\"包月\",\"MONEY\":\"30\",\"DAYS\":\"30\"},"
            + "{\"NAME\":\"包年\",\"MONEY\":\"300\",\"DAYS\":\"365\"}]";
    /** What waitFor watches besides a view: the latest toast, the latest dialog. */
    private static final Object TOAST = new Object();
    /**
     * Sentinels compared by identity in shown; TOAST matches no branch there, so it falls through
     * to the latest toast's text.
     */
    private static final Object DIALOG = new Object();

    /** Logged in as account, as the login leaves the prefs. */
    private static void login(String account) {
        // The same account goes under both the mAccounts and username keys.
        for (String key : new String[] {"mAccounts", "username"}) {
            PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), key, account);
        }
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "TENANT_ID", "1001");
        PrefsUtils.writePrefs(RuntimeEnvironment.getApplication(), "nikeName", "家长" + account);
    }

    /** The test's own stand-in call: answers its JSON. */
    private static JSONObject call(String service, String method, String... keyValues) throws Exception {
        // A one-element array lets the anonymous listener hand its data out of the callback.
        final String[] result = new String[1];
        JsonAsynTaskXml task = new JsonAsynTaskXml(new WebServiceListenerXml() {
            @Override
            public void onComplete(String data) {
                result[0] = data;
            }
        }, RuntimeEnvironment.getApplication(), false, false);
        task.setArg0(service);
        task.setArg1(method);
        Map<String, String> params = new HashMap<String, String>();
        // keyValues alternate key then value; an odd count throws ArrayIndexOutOfBoundsException
        // when keyValues[i + 1] is read.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        task.setParams(params);
        task.execute();
        // Blocks for the background work up to 30 seconds, throwing TimeoutException past that;
        // idle() then runs the main looper so a callback posted there fills result[0] before it is
        // parsed, and if it never fires, parsing fails.
        task.get(30, TimeUnit.SECONDS);
        idle();
        return new JSONObject(result[0]);
    }

    private static JSONObject credit(String account) throws Exception {
        // The first object of getUserCredit carries MONEY and CREDIT, which the tests compare as
        // strings.
        return call("TxyCommon", "getUserCreditService", "username", account).getJSONArray("getUserCredit").getJSONObject(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until what shows holds expected (the stand-in answers in well under 20 s). */
    private static void waitFor(String expected, Object what) throws Exception {
        // 400 rounds of 50 ms bound the wait at roughly 20 s; the assertEquals afterwards reports
        // the last text seen when nothing matched.
        for (int i = 0; i < 400 && !expected.equals(shown(what)); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(expected, shown(what));
    }

    private static String shown(Object what) {
        if (what instanceof ListView) {
            // A list is compared by its first row only.
            return rows((ListView) what, 1);
        }
        if (what == DIALOG) {
            // All visible texts of the latest dialog's window, such as a message followed by its
            // button label, each with a trailing space.
            return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        // Anything else that is not a TextView reads the latest toast, which is how TOAST is
        // served.
        return what instanceof TextView ? ((TextView) what).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the list's first max rows. */
    private static String rows(ListView list, int max) {
        ListAdapter rows = list.getAdapter();
        // Unwraps header and footer adapters so getCount and getView cover data rows only.
        if (rows instanceof HeaderViewListAdapter) {
            rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
        }
        String out = "";
        for (int i = 0; i < rows.getCount() && i < max; i++) {
            // Each row is inflated afresh with a null convertView and appended without a separator
            // beyond the spaces texts adds.
            out += texts(rows.getView(i, null, list));
        }
        return out;
    }

    /** Runs the main looper until the list shows a row; answers that row's texts. */
    private static String firstRow(ListView list) throws Exception {
        // Stops once the first row has any text; after about 20 s it returns empty text rather
        // than failing, leaving the caller's match to fail.
        for (int i = 0; i < 400 && shown(list).isEmpty(); i++) {
            idle();
            Thread.sleep(50);
        }
        return shown(list);
    }

    /** The texts of a view and its children, joined by spaces. */
    private static String texts(View v) {
        // Only visible TextViews contribute, each followed by one space; buttons and edit boxes
        // are TextViews, so button labels and typed values appear too, as in the dialog and
        // voucher-row expectations.
        String out = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup runs
        // zero iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    private static Intent nextStarted(Activity activity) {
        // Reading the next started intent consumes it, so a second call returns a later start or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The wallet as MainActivity opens it: core is the points MainActivity shows. */
    private static ActivityController<BagActivity> bag(String account, String core) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BagActivity.class);
        intent.putExtra("TENANT_ID", "1001");
        intent.putExtra("mAccounts", account);
        intent.putExtra("core", core);
        return Robolectric.buildActivity(BagActivity.class, intent).setup();
    }

    private static View dialogView(int id) {
        // Only the most recent dialog is searched; once a click opens another dialog, later
        // lookups reach that one.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void walletShowsBalanceAndPoints() throws Exception {
        login("13900000001");
        call("StandIn", "setWalletService", "username", "13900000001", "money", "12.5");
        BagActivity activity = bag("13900000001", "120").get();
        // The balance shows two decimals: 12.5 set on the server reads 12.50.
        waitFor("12.50", activity.findViewById(R.id.tv_headphoto));
        // Points come straight from the core extra, so no wait is needed.
        assertEquals("120", shown(activity.findViewById(R.id.tv_persion_creditnum)));
        assertEquals("家长13900000001", shown(activity.findViewById(R.id.tv_persion_name)));
    }

    @Test
    public void rechargeThroughAlipayOrWechatStaysUnpaid() throws Exception {
        login("13900000001");
        call("StandIn", "setWalletService", "username", "13900000001", "money", "0");
        BagActivity activity = bag("13900000001", "120").get();
        waitFor("0.00", activity.findViewById(R.id.tv_headphoto));
        activity.findViewById(R.id.btn_chongzhi).performClick();
        // A recharge amount is picked first; the dialog then holding ll_pay_alipay becomes the
        // latest one.
        dialogView(R.id.tv_bag0).performClick();
        // Alipay's SDK refuses a request within 3 s of the device's start, which a phone is long past
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        dialogView(R.id.ll_pay_alipay).performClick();
        // Both routes must fail here and leave the balance untouched, which the final credit check
        // confirms.
        waitFor("支付失败", TOAST);
        activity.findViewById(R.id.btn_chongzhi).performClick();
        dialogView(R.id.tv_bag1).performClick();
        dialogView(R.id.ll_pay_wechat).performClick();
        waitFor("正常调起支付", TOAST);
        assertEquals("0.00", credit("13900000001").getString("MONEY"));
    }

    /** PayOrderActivity as MainActivity opens it for a parent without video rights; picks the first price. */
    private static PayActivity payFirstPrice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class);
        intent.putExtra("selectVideoPrice", PRICES);
        // An empty array: the parent holds no free video rights.
        intent.putExtra("freeVideoAuthority", "[]");
        PayOrderActivity order = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        ListView prices = (ListView) order.findViewById(R.id.lv_price);
        assertEquals("包月  30元 ", shown(prices));
        // The click starts PayActivity carrying the chosen price; building it from that exact
        // intent keeps every order extra.
        prices.performItemClick(prices.getChildAt(0), 0, 0);
        Intent pay = nextStarted(order);
        assertEquals("30", pay.getStringExtra("money"));
        return Robolectric.buildActivity(PayActivity.class, pay).setup().get();
    }

    private static void walletPay(PayActivity pay, String password) {
        pay.findViewById(R.id.tv_moneypay).performClick();
        // The password dialog's custom view is the EditText itself, reached through the shadow.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        // In this dialog the submit action sits on BUTTON_NEGATIVE.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void videoBoughtWithTheWalletOnlyOnceABalanceIsSetThenListed() throws Exception {
        login("13900000003");
        call("StandIn", "setWalletService", "username", "13900000003", "money", "0");
        PayActivity pay = payFirstPrice();
        walletPay(pay, "123456");
        // With a zero balance the 30 purchase is refused; after 50 is set, paying again on the
        // same screen succeeds and leaves 50 − 30 = 20.00.
        waitFor("余额不足", TOAST);
        call("StandIn", "setWalletService", "username", "13900000003", "money", "50");
        walletPay(pay, "123456");
        waitFor("钱包支付成功", TOAST);
        // Success opens VideoListActivity and finishes the pay screen.
        assertEquals(VideoListActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        assertTrue(pay.isFinishing());
        assertEquals("20.00", credit("13900000003").getString("MONEY"));
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.lv_list);
        // The order row holds a label, a timestamp of digits, dashes, colons and spaces, and -30.0
        // for the spend.
        assertTrue(firstRow(list).matches("钱包购买视频 [-0-9: ]+ -30\\.0 "));
    }

    @Test
    public void walletPaymentRefusesAWrongPasswordAndAMissingOrder() throws Exception {
        login("13900000003");
        call("StandIn", "setWalletService", "username", "13900000003", "money", "50");
        // A wrong password fails and the balance stays 50.00.
        walletPay(payFirstPrice(), "654321");
        waitFor("钱包支付失败", TOAST);
        assertEquals("50.00", credit("13900000003").getString("MONEY"));
        // Built with no intent, so no order exists; tv_zhifubao then toasts and finishes at once,
        // with no wait needed.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        pay.findViewById(R.id.tv_zhifubao).performClick();
        assertEquals("订单无效请重新购买", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    private static void withdraw(BagActivity activity, String money) {
        // For a valid amount, confirming leads to a second form for the payee details, which the
        // caller fills and confirms.
        activity.findViewById(R.id.btn_tixian).performClick();
        ((EditText) dialogView(R.id.et_money_num)).setText(money);
        dialogView(R.id.tv_ok).performClick();
    }

    @Test
    public void withdrawalLowersTheBalanceAndTheHistoryListsRechargeAndSpending() throws Exception {
        login("13900000002");
        call("StandIn", "setWalletService", "username", "13900000002", "money", "300");
        ActivityController<BagActivity> controller = bag("13900000002", "20");
        BagActivity activity = controller.get();
        withdraw(activity, "100");
        ((EditText) dialogView(R.id.et_realname)).setText("Liu Fang");
        ((EditText) dialogView(R.id.et_usernumer)).setText("liufang@example.com");
        dialogView(R.id.tv_ok).performClick();
        // The confirmation is a dialog: its message text followed by its button label.
        waitFor("提现申请已提交 确定 ", DIALOG);
        // pause then resume makes the wallet fetch again, so the balance reads 300 − 100 = 200.00.
        controller.pause().resume();
        waitFor("200.00", activity.findViewById(R.id.tv_headphoto));

        activity.findViewById(R.id.rr_consumption).performClick();
        // The history screen is built from the intent the wallet started, so its extras match a
        // real tap.
        BagListActivity history = Robolectric.buildActivity(BagListActivity.class, nextStarted(activity)).setup().get();
        AbPullListView list = (AbPullListView) history.findViewById(R.id.lv_list);
        // Newest first: the withdrawal of 100 heads the list.
        assertTrue(firstRow(list).matches("钱包余额提现 [-0-9: ]+ -100\\.0 "));
        // the seeded Alipay recharge is the oldest record: load more pages until it shows
        for (int i = 0; i < 400 && !rows(list, 1000).contains("支付宝充值"); i++) {
            // Clicks the footer on every 20th pass, about once a second, so each page request can
            // land before the next; up to 1000 rows are read.
            if (i % 20 == 0) {
                list.getFooterView().performClick();
            }
            idle();
            Thread.sleep(50);
        }
        // The recharge row must show its label, time and +300.0.
        assertTrue(rows(list, 1000).contains("支付宝充值 2024-05-01 10:00:00 +300.0 "));
    }

    @Test
    public void withdrawalNeedsAnAmountWithinTheBalance() throws Exception {
        login("13900000002");
        call("StandIn", "setWalletService", "username", "13900000002", "money", "50");
        BagActivity activity = bag("13900000002", "20").get();
        // An empty amount is refused on the screen with a toast, before any request, so no wait is
        // needed.
        withdraw(activity, "");
        assertEquals("请输入提现金额！", ShadowToast.getTextOfLatestToast());
        // Zero is refused on the screen as too small.
        withdraw(activity, "0");
        assertEquals("提现金额不足！", ShadowToast.getTextOfLatestToast());
        // A digit typed over the selected "0" replaces it; a pasted "1.5" after "6." is refused.
        Editable amount = ((EditText) dialogView(R.id.et_money_num)).getText();
        // The same dialog is still the latest, so its box still holds the 0 from the previous
        // attempt.
        amount.replace(0, 1, "6");
        assertEquals("6", amount.toString());
        amount.append(".");
        amount.append("1.5");
        assertEquals("6.", amount.toString());
        // 60 passes the screen's checks and is refused by the server as above the 50 balance,
        // which stays 50.00.
        withdraw(activity, "60");
        ((EditText) dialogView(R.id.et_usernumer)).setText("liufang@example.com");
        dialogView(R.id.tv_ok).performClick();
        waitFor("余额不足", TOAST);
        assertEquals("50.00", credit("13900000002").getString("MONEY"));
    }

    private static ExchangedActivity exchanged(String points) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangedActivity.class);
        intent.putExtra("TongDou", points);
        ExchangedActivity activity = Robolectric.buildActivity(ExchangedActivity.class, intent).setup().get();
        // The voucher row's texts: stock, cost in points and title, minimum spend, exchange and
        // validity windows, the minus, count and plus controls, then the button.
        waitFor("5 50积分兑换5元代金券 最低消费30元可用 兑换时间:2024-01-01~2030-12-31 有效时间:2024-01-01~2031-12-31 - 0 + 兑换 ",
                activity.findViewById(R.id.lv_dou));
        return activity;
    }

    /** Sets the first voucher's quantity and presses 兑换. */
    private static void exchange(ExchangedActivity activity, String count) {
        ListView list = (ListView) activity.findViewById(R.id.lv_dou);
        // The first laid-out row; it exists only because exchanged waited for the list to show.
        View row = list.getChildAt(0);
        ((EditText) row.findViewById(R.id.edt)).setText(count);
        row.findViewById(R.id.tv_commit).performClick();
    }

    @Test
    public void pointsBuyAVoucherAndTheHistoryShowsIt() throws Exception {
        login("13900000001");
        call("StandIn", "setWalletService", "username", "13900000001", "credit", "120");
        ExchangedActivity activity = exchanged("120");
        // Two vouchers at 50 points cost 100, so 120 drops to 20 and the detail row shows -100.
        exchange(activity, "2");
        waitFor("兑换成功", TOAST);
        waitFor("20", activity.findViewById(R.id.tv_tongdou));
        Intent next = nextStarted(activity);
        assertEquals(TongDouDetailActivity.class.getName(), next.getComponent().getClassName());
        TongDouDetailActivity detail = Robolectric.buildActivity(TongDouDetailActivity.class, next).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.lv_detail);
        assertTrue(firstRow(list).matches("兑换5元代金券 x2 [-0-9: ]+ -100 "));
    }

    @Test
    public void shortPointsAreRefusedByTheScreenAndByTheServer() throws Exception {
        login("13900000001");
        call("StandIn", "setWalletService", "username", "13900000001", "credit", "40");
        // The screen is told 120 points while the server holds 40, so the screen's check and the
        // server's check can be hit separately.
        ExchangedActivity activity = exchanged("120");
        // A quantity longer than an int holds is taken back: the box shows its last number.
        exchange(activity, "12345678901");
        // shown reads the edit box as a TextView; after the overflowing quantity it shows 0.
        assertEquals("0", shown(((ListView) activity.findViewById(R.id.lv_dou)).getChildAt(0).findViewById(R.id.edt)));
        exchange(activity, "3");
        // 3 × 50 = 150 exceeds the 120 the screen knows, refused without a request.
        assertEquals("积分数量不足", ShadowToast.getTextOfLatestToast());
        exchange(activity, "1");
        // 1 × 50 = 50 passes the screen but exceeds the server's 40, so CREDIT stays 40.
        waitFor("兑换失败", TOAST);
        assertEquals("40", credit("13900000001").getString("CREDIT"));
    }

    @Test
    public void theOrderScreenOpensTheOtherWalletWithItsBalanceAndRecords() throws Exception {
        login("13900000002");
        call("StandIn", "setWalletService", "username", "13900000002", "money", "88");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class);
        intent.putExtra("selectVideoPrice", PRICES);
        // No freeVideoAuthority extra this time.
        PayOrderActivity order = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        order.findViewById(R.id.tv_add).performClick();
        // tv_add starts the other wallet, built here from that intent.
        MoneyBagActivity wallet = Robolectric.buildActivity(MoneyBagActivity.class, nextStarted(order)).setup().get();
        waitFor("88.00", wallet.findViewById(R.id.tv_headphoto));
        // The tab titles lead the tabs' text.
        assertTrue(texts(wallet.findViewById(R.id.tabs)).startsWith("充值记录 消费记录 "));
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.pager);
        // The pager's first page holds the recharge list.
        AbPullListView recharges = (AbPullListView) pager.getChildAt(0).findViewById(R.id.lv_list);
        // Only the first record's shape is checked: a timestamp, then a signed amount with one
        // decimal.
        assertTrue(firstRow(recharges).matches("[-0-9: ]+ [-+]\\d+\\.\\d "));
    }
}
