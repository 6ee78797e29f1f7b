package com.minovan.txy.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Helpers of the family and baby-profile screens: a date picker field, the ID-card number check. */
public class FamilyNumberUtil {

	/** Opens a date picker at the field's date (or today); the chosen day is written as yyyy-MM-dd. */
	public static void setTextViewChooseDataTime(final TextView textView, Context context) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(textView.getText().toString()));
		} catch (Exception e) {
			// no date yet: today
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar chosen = Calendar.getInstance();
				chosen.set(year, month, day);
				textView.setText(format.format(chosen.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Checks a resident ID-card number (15 or 18 characters): its birth date, which must be the
	 * given birthday (yyyy-MM-dd) when one is given, and the check character of an 18-character one.
	 * Returns "" when valid, otherwise the reason.
	 */
	public static String IDCardValidate(String idNum, String birthday) throws Exception {
		String id = idNum.trim().toUpperCase(Locale.US);
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!body.matches("\\d+") || !id.substring(body.length()).matches("[0-9X]?")) {
			return "身份证号码格式错误";
		}
		String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		SimpleDateFormat idFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		idFormat.setLenient(false);
		String born;
		try {
			born = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(idFormat.parse(birth));
		} catch (java.text.ParseException e) {
			return "身份证号码中的出生日期无效";
		}
		if (birthday != null && !"".equals(birthday) && !born.equals(birthday)) {
			return "身份证号码与出生日期不符";
		}
		if (id.length() == 18) {
			int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * weights[i];
			}
			if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
				return "身份证号码校验码错误";
			}
		}
		return "";
	}
}
