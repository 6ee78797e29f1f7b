/*
 * Carries a class's id, name and type between screens as a Parcelable.
 */
package com.minovan.txy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A class (GRADE row of TYPE 1012) as the class picker hands it back in "classbeanlist". */
public class ClassBean implements Parcelable {

	public String orgId;
	public String className;
	public String type;

	/**
	 * An empty constructor for callers that fill the public fields one by one.
	 */
	public ClassBean() {
	}

	/**
	 * Reads in the same order that writeToParcel writes: orgId, className, type. Changing one side
	 * alone shuffles the fields.
	 */
	protected ClassBean(Parcel in) {
		orgId = in.readString();
		className = in.readString();
		type = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orgId);
		dest.writeString(className);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ClassBean> CREATOR = new Creator<ClassBean>() {
		@Override
		public ClassBean createFromParcel(Parcel in) {
			return new ClassBean(in);
		}

		@Override
		public ClassBean[] newArray(int size) {
			return new ClassBean[size];
		}
	};
}
