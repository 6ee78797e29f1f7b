/*
 * Lists vouchers that can be bought with points. Each row has a quantity box, plus and minus
 * buttons and an exchange button. setLists stores the offers and the user's point balance. The
 * exchange button checks the quantity times the per-unit CREDIT against that balance and then
 * calls getInfo, which sends the request to a web service. On success getInfo asks the hosting
 * ExchangedActivity to reload the balance and opens the points detail screen, so the context must
 * be that activity.
 */
package com.example.tongxinyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.umi.R;
import com.example.tongxinyuan.activity.ExchangedActivity;
import com.example.tongxinyuan.activity.TongDouDetailActivity;
import com.example.tongxinyuan.net.JsonAsynTaskXml;
import com.example.tongxinyuan.net.WebServiceListenerXml;
import com.example.tongxinyuan.util.PrefsUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DouAdapter extends BaseAdapter {
protected static final String TAG = "NewsAdapter";
private List<HashMap<String, String>> lists;
private Context mContext;
private String username ="";
/**
 * The user's point balance, 0 until setLists supplies it.
 */
int tongDou=0;
public DouAdapter(Context context) {
mContext = context;
username = PrefsUtils.readPrefs(mContext, "mAccounts");
}
public void setLists(List<HashMap<String, String>> lists,String count) {
this.lists = lists;
// An empty count means no points; a non-numeric one throws NumberFormatException.
if("".equals(count)){
tongDou = 0;
}else{
tongDou = Integer.parseInt(count);
}
notifyDataSetChanged();
}
@Override
public int getCount() {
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
final HashMap<String, String> item = lists.get(position);
Holder holder;
if (convertView == null) {
convertView = View.inflate(mContext, R.layout.item_dou, null);
holder = new Holder();
holder.tv_money =(TextView) convertView.findViewById(R.id.tv_money);
holder.tv_ex = (TextView) convertView.findViewById(R.id.tv_ex);
holder.tv_minPay = (TextView) convertView.findViewById(R.id.tv_minPay);
holder.tv_exTime = (TextView) convertView.findViewById(R.id.tv_exTime);
holder.tv_validTime = (TextView) convertView.findViewById(R.id.tv_validTime);
holder.tv_commit = (TextView) convertView.findViewById(R.id.tv_commit);
holder.bt01 = (Button) convertView.findViewById(R.id.addbt);
holder.bt02 = (Button) convertView.findViewById(R.id.subbt);
holder.edt = (EditText) convertView.findViewById(R.id.edt);
// The tags let one listener class tell adding from subtracting.
holder.bt01.setTag("+");
holder.bt02.setTag("-");
holder.edt.setInputType(InputType.TYPE_CLASS_NUMBER);
// Listeners are attached only when a row is inflated and are bound to that row's own box, so they
// stay valid when the row is recycled.
holder.bt01.setOnClickListener(new OnButtonClickListener(mContext, holder.edt));
holder.bt02.setOnClickListener(new OnButtonClickListener(mContext, holder.edt));
holder.edt.addTextChangedListener(new OnTextChangeListener(mContext, holder.edt));
final Holder holder1 =holder;
holder.tv_commit.setOnClickListener(new OnClickListener() {
@Override
public void onClick(View v) {
// the row's current item, since recycled views keep this listener
HashMap<String, String> current = holder1.item;
String CREDIT = current.get("CREDIT");
String edtText = holder1.edt.getText().toString().trim();
// An empty box counts as 0, and a quantity of 0 sends nothing.
int edtCount = "".equals(edtText) ? 0 : Integer.parseInt(edtText);
int count = 0;
if(edtCount != 0){
if(!"".equals(CREDIT)){
count = Integer.parseInt(CREDIT);
}
// The long cast keeps large products from overflowing an int; e.g. 3 units at 500 credits is 1500,
// which exceeds a balance of 1000 and shows the not-enough-points toast.
if(((long)edtCount*count)>tongDou){
Toast.makeText(mContext, "积分数量不足", Toast.LENGTH_SHORT).show();
}else{
getInfo(current.get("TYPE_MONEY"), current.get("TYPE_ID"), current.get("TYPE_NAME"),String.valueOf(holder1.edt.getText().toString().trim()));
}
}
}
});
convertView.setTag(holder);
} else {
holder = (Holder) convertView.getTag();
}
// Set on every bind, so the exchange handler always reads the offer the row currently shows.
holder.item = item;
holder.tv_money.setText(item.get("TYPE_MONEY"));
holder.tv_ex.setText(item.get("CREDIT")+"积分兑换"+item.get("TYPE_MONEY")+"元代金券");
holder.tv_minPay.setText("最低消费"+item.get("MIN_GOODS_AMOUNT")+"元可用");
holder.tv_exTime.setText("兑换时间:"+item.get("SEND_START_DATE")+"~"+item.get("SEND_END_DATE"));
holder.tv_validTime.setText("有效时间:"+item.get("USE_START_DATE")+"~"+item.get("USE_END_DATE"));
return convertView;
}
 class Holder{
TextView tv_money,tv_ex,tv_minPay,tv_exTime,tv_validTime,tv_commit;
Button bt01,bt02;
EditText edt;
HashMap<String, String> item;
}
class OnButtonClickListener implements OnClickListener {
private Context context;
private EditText edt;
/**
 * The last value set by this button.
 */
int num = 0;
public OnButtonClickListener(Context context,EditText edt) {
this.edt = edt;
this.context = context;
}
@Override
public void onClick(View view) {
String numString = edt.getText().toString();
// An empty box becomes "0" and is not stepped on this click.
if (numString == null||numString.equals("")) {
num = 0;
edt.setText("0");
} else {
// Minus stops at zero: 0 becomes -1, is restored, and the text is not changed.
if (view.getTag().equals("-")) {
num = Integer.parseInt(edt.getText().toString().trim());
num--;
if (num<0){
num++;
}else{
edt.setText(String.valueOf(num));
}
} else if (view.getTag().equals("+")) {
// The count goes negative only when stepping past Integer.MAX_VALUE, and in that case the text is
// left unchanged.
num = Integer.parseInt(edt.getText().toString().trim());
num++;
if(num<0){
num--;
}else{
edt.setText(String.valueOf(num));
}
}
}
}
}
class OnTextChangeListener implements TextWatcher {
private Context context;
private EditText edt;
/**
 * The last value accepted by this watcher, used to restore the box.
 */
int num = 0;
public OnTextChangeListener(Context context,EditText edt) {
this.edt = edt;
this.context = context;
}
@Override
public void afterTextChanged(Editable editable) {
String numString = editable.toString();
// An empty box stays empty, and the stored value resets to 0.
if (numString == null || numString.equals("")) {
num = 0;
} else {
int numInt;
try {
numInt = Integer.parseInt(numString);
} catch (NumberFormatException e) {
// More digits than an int holds (the box takes digits only): the box goes back to its last number,
// which calls this watcher again.
editable.replace(0, editable.length(), String.valueOf(num));
return;
}
if (numInt < 0) {
} else {
// Moves the cursor to the end after each accepted edit.
edt.setSelection(edt.getText().toString().length());
num = numInt;
}
}
}
@Override
public void beforeTextChanged(CharSequence s, int start, int count,
int after) {
}
@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
}
}
/**
* 积分兑换
*/
private void getInfo(String typeMoney,String typeId,String typeName,String count){
JsonAsynTaskXml json = new JsonAsynTaskXml(new WebServiceListenerXml() {
@Override
public void onComplete(String result) {
// A null result means the call produced no response.
if(result == null){
Toast.makeText(mContext, "兑换失败", Toast.LENGTH_SHORT).show();
}else{
try {
JSONObject jsonobject = new JSONObject(result);
// Success needs return code "000" and a non-empty COLNUM in the first getBonus entry; every other
// case shows the failure toast.
if ("000".equals(jsonobject.get("returnCode"))) {
JSONArray getBonus = jsonobject.getJSONArray("getBonus");
JSONObject jsonown = (JSONObject)getBonus.get(0);
String colnum = jsonown.getString("COLNUM");
if(!"".equals(colnum)){
Toast.makeText(mContext, "兑换成功", Toast.LENGTH_SHORT).show();
((ExchangedActivity)mContext).getCreditcount(username);
// Opens the points detail screen after the balance reload has been requested.
mContext.startActivity(new Intent(mContext,TongDouDetailActivity.class));
}else{
Toast.makeText(mContext, "兑换失败", Toast.LENGTH_SHORT).show();
}
}else{
Toast.makeText(mContext, "兑换失败", Toast.LENGTH_SHORT).show();
}
} catch (Exception e) {
// Any parse error, a missing key or a failed cast lands here and is reported as a failed exchange.
e.printStackTrace();
Toast.makeText(mContext, "兑换失败", Toast.LENGTH_SHORT).show();
}
}				
}
},mContext,true,false);  
json.setArg0("TxyVideoConsume");
json.setArg1("getBonusService");
// The request sends the account from preferences, the offer fields, and the quantity as typed.
HashMap<String, String> map = new HashMap<String, String>();
map.put("username", username); 
map.put("typeMoney", typeMoney);
map.put("typeId", typeId);
map.put("typeName", typeName);
map.put("count", count);
json.setParams(map);
json.execute();
}
}
