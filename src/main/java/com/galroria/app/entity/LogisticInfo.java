/*
 * One tracking step of a shipment, a status text and its time, made Parcelable so it can be put
 * into an Intent or Bundle. writeToParcel writes status and then time, and CREATOR reads them back
 * in that order.
 */
package com.galroria.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 物流信息
 */
public class LogisticInfo implements Parcelable {
	private String status;
	private String time;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel relies on this order being kept.
		dest.writeString(status);
		dest.writeString(time);
	}

	public static final Creator<LogisticInfo> CREATOR = new Creator<LogisticInfo>() {

		@Override
		public LogisticInfo createFromParcel(Parcel source) {
			// Both strings are read in the same order they were written, so a null written for one
			// of them comes back as null.
			LogisticInfo logisticInfo = new LogisticInfo();
			logisticInfo.status = source.readString();
			logisticInfo.time = source.readString();
			return logisticInfo;
		}

		@Override
		public LogisticInfo[] newArray(int size) {
			return new LogisticInfo[size];
		}
	};
}
