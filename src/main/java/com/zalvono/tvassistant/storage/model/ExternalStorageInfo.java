/*
 * Describes one storage volume, giving its sizes both as display strings and as long byte counts,
 * and lets it pass between Android components as a Parcelable.
 */
package com.zalvono.tvassistant.storage.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalStorageInfo implements Parcelable {
	public int number ; // 序号
	public String filename; // 存储盘 名
	public String path; // 路径
	public String size; // 总大小
	public String availablesize; // 可用
	public String usedsize;//已使用
	public long nsize; //总大小
	public long navailablesize; //可用大小

	public ExternalStorageInfo() {
	}

	/**
	 * The output leaves out usedsize, nsize and navailablesize.
	 */
	public String toString() {
		String outString = "number = " + number + "&filename =" + filename
				+ "&path =" + path + "&availablesize =" + availablesize
				+ "&size =" + size;

		return outString;
	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the private Parcel constructor exactly, because the parcel
	 * stores values by position and not by field name.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(number);
		dest.writeString(filename);
		dest.writeString(path);
		dest.writeString(size);
		dest.writeString(availablesize);
		dest.writeString(usedsize);
		dest.writeLong(nsize);
		dest.writeLong(navailablesize);
	}

	/**
	 * Android finds this field by its name when it rebuilds instances from a Parcel.
	 */
	public static final Parcelable.Creator<ExternalStorageInfo> CREATOR = new Parcelable.Creator<ExternalStorageInfo>() {
		public ExternalStorageInfo createFromParcel(Parcel in) {
			return new ExternalStorageInfo(in);
		}

		public ExternalStorageInfo[] newArray(int size) {
			return new ExternalStorageInfo[size];
		}
	};

	private ExternalStorageInfo(Parcel in) {
		number = in.readInt();
		filename = in.readString();
		path = in.readString();
		size = in.readString();
		availablesize = in.readString();
		usedsize = in.readString();
		nsize = in.readLong();
		navailablesize = in.readLong();
	}
}
