/*
 * Renders transaction records, each a map of string fields, as rows that show a signed amount, a
 * type label and a time. setLists swaps in the data and a display mode (sign) and refreshes the
 * list. getView parses the two amount fields, builds the amount text with log(), and picks the
 * label from CONSUME_TYPE and PAYMETHOD. The colour of the amount follows its final text: red when
 * it contains "-", green otherwise.
 */
package com.example.tongxinyuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.umi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ConsumptionAdapter extends BaseAdapter {
protected static final String TAG = "NewsAdapter";
private List<HashMap<String, String>> lists;
private Context mContext;
/**
 * Display mode: 0 hides the order-type line, 1 shows it with a payment-method prefix, and any
 * other value leaves that line untouched.
 */
private int sign = 0;
public ConsumptionAdapter(Context context) {
mContext = context;
}
public void setLists(ArrayList<HashMap<String, String>> lists, int sign) {
this.lists = lists;
this.sign = sign;
notifyDataSetChanged();
}
@Override
public int getCount() {
// Before setLists is first called the list is null, so no rows are shown.
return lists != null ? lists.size() : 0;
}
@Override
public Object getItem(int position) {
return lists.get(position);
}
@Override
public long getItemId(int position) {
return position;
}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
HashMap<String, String> item = lists.get(position);
Holder holder;
if (convertView == null) {
convertView = View.inflate(mContext, R.layout.item_consumption_item, null);
holder = new Holder();
holder.tv_money =(TextView) convertView.findViewById(R.id.tv_money);
holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
holder.tv_ordertype =(TextView) convertView.findViewById(R.id.tv_ordertype);
convertView.setTag(holder);
} else {
holder = (Holder) convertView.getTag();
}
// Both amounts stay 0.0 when their field is empty; because one try covers both parses, a bad
// IMPORT_MONEY also leaves EXPLODE_MONEY at 0.0.
Double IMPORT_MONEY = 0.0;
Double EXPLODE_MONEY = 0.0;
try{
if(!"".equals(item.get("IMPORT_MONEY"))){
IMPORT_MONEY = Double.parseDouble(item.get("IMPORT_MONEY"));
}
if(!"".equals(item.get("EXPLODE_MONEY"))){
EXPLODE_MONEY = Double.parseDouble(item.get("EXPLODE_MONEY"));
}
}catch(NumberFormatException e){
e.printStackTrace();
}
/**
* 消费体
*/
String tvordertype = "";
String payordertype = "";
String CONSUME_TYPE = item.get("CONSUME_TYPE");
// This text replaces whatever the sign branches below put in tv_money.
String tvmoney = log(IMPORT_MONEY,EXPLODE_MONEY,CONSUME_TYPE,item.get("MEMBER_ID"),item.get("username"));
if("recharge".equals(CONSUME_TYPE)){
tvordertype = "充值";
}else if("balanceOut".equals(CONSUME_TYPE)){
tvordertype = "余额提现";
}else if("dashang".equals(CONSUME_TYPE)){
// Equal ids mean the current user gave the tip, not received it.
if(item.get("MEMBER_ID").equals(item.get("username"))){
tvordertype = "打赏";
}else{
tvordertype = "收到打赏";
}
}else if("buyVideo".equals(CONSUME_TYPE)){
tvordertype = "购买视频";
}
/**
* 赋值
*/
if(sign == 0){
holder.tv_money.setTextColor(0xFF00FF00);
holder.tv_money.setText("+"+IMPORT_MONEY);
holder.tv_ordertype.setVisibility(View.GONE);
}else if(1 == sign){
holder.tv_money.setText("-"+EXPLODE_MONEY);
holder.tv_ordertype.setVisibility(View.VISIBLE);
// The payment method becomes a prefix, e.g. "weixin" with "buyVideo" shows "微信购买视频".
if("purse".equals(item.get("PAYMETHOD"))){
payordertype = "钱包";
}else if("alipay".equals(item.get("PAYMETHOD"))){
payordertype = "支付宝";
}else if("weixin".equals(item.get("PAYMETHOD"))){
payordertype = "微信";
}else{
holder.tv_ordertype.setText(tvordertype);
}
if("收到打赏".equals(tvordertype)){
holder.tv_ordertype.setText("收到"+payordertype+"打赏");
}else{
holder.tv_ordertype.setText(payordertype+tvordertype);
}
}
holder.tv_money.setText(tvmoney);
String cost =holder.tv_money.getText().toString();
// The colour is read back from the displayed text, so it matches the sign chosen by log().
if(cost.contains("-")){
holder.tv_money.setTextColor(0xFFFF0000);
}else{
holder.tv_money.setTextColor(0xFF00FF00);
}
holder.tv_time.setText(item.get("MTIME"));
return convertView;
}
/**
 * Defaults to "+" with IMPORT, and switches to "-" with EXPLODE when IMPORT is 0 and EXPLODE is
 * positive, e.g. (0.0, 12.5) gives "-12.5". For tips the amount is always EXPLODE, negative for
 * the giver and positive for the receiver. Other types keep the default.
 */
public String log(Double IMPORT,Double EXPLODE,String CONSUME_TYPE,String MEMBER_ID,String username){
String logMoney = "+";
Double money = IMPORT;
if(IMPORT == 0 && EXPLODE > 0){
logMoney = "-";
money = EXPLODE;
}
/**
*消费体
*/
if("rechange".equals(CONSUME_TYPE) || "balanceOut".equals(CONSUME_TYPE)){
}else if("dashang".equals(CONSUME_TYPE)){
if(MEMBER_ID.equals(username)){
logMoney = "-";
money = EXPLODE;
}else{
logMoney = "+";
money = EXPLODE;
}
}else if("buyVideo".equals(CONSUME_TYPE)){
}
return logMoney+money;
}
 /**
  * Caches one row's views; iv is never looked up in getView.
  */
 class Holder{
ImageView iv;
TextView tv_money;
TextView tv_time;
TextView tv_ordertype;
}
}
