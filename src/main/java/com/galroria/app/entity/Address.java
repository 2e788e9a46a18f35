/*
 * A shipping-address record that can be put into an Intent or Bundle because it is Parcelable.
 * writeToParcel flattens its eight strings and one int in a fixed order, and CREATOR rebuilds a
 * new instance by reading them back in exactly that order. The setters store values as given and
 * check nothing.
 */
package com.galroria.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址
 */
public class Address implements Parcelable {
	private String id;
	private String receiverName;
	private String receiverPhone;
	private String receiverProvince;
	private String receiverCity;
	private String receiverCounty;
	private String receiverStreet;
	private String receiverAddress;
	private int isDefault;// 1 默认地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getReceiverProvince() {
		return receiverProvince;
	}

	public void setReceiverProvince(String receiverProvince) {
		this.receiverProvince = receiverProvince;
	}

	public String getReceiverCity() {
		return receiverCity;
	}

	public void setReceiverCity(String receiverCity) {
		this.receiverCity = receiverCity;
	}

	public String getReceiverCounty() {
		return receiverCounty;
	}

	public void setReceiverCounty(String receiverCounty) {
		this.receiverCounty = receiverCounty;
	}

	public String getReceiverStreet() {
		return receiverStreet;
	}

	public void setReceiverStreet(String receiverStreet) {
		this.receiverStreet = receiverStreet;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the wire format: createFromParcel reads the same sequence, so
		// adding, removing or reordering a field must be done in both places, or every later value
		// lands in the wrong field.
		dest.writeString(id);
		dest.writeString(receiverName);
		dest.writeString(receiverPhone);
		dest.writeString(receiverProvince);
		dest.writeString(receiverCity);
		dest.writeString(receiverCounty);
		dest.writeString(receiverStreet);
		dest.writeString(receiverAddress);
		// isDefault is written last with writeInt and must be read last with readInt.
		dest.writeInt(isDefault);
	}

	/**
	 * Android rebuilds Parcelable objects through a public static field with exactly this name, so
	 * it must not be renamed.
	 */
	public static final Creator<Address> CREATOR = new Creator<Address>() {

		@Override
		public Address createFromParcel(Parcel source) {
			Address address = new Address();
			// Fields are assigned directly instead of through the setters, and each read mirrors
			// the matching write in writeToParcel.
			address.id = source.readString();
			address.receiverName = source.readString();
			address.receiverPhone = source.readString();
			address.receiverProvince = source.readString();
			address.receiverCity = source.readString();
			address.receiverCounty = source.readString();
			address.receiverStreet = source.readString();
			address.receiverAddress = source.readString();
			address.isDefault = source.readInt();
			return address;
		}

		@Override
		public Address[] newArray(int size) {
			// Parcel uses this to allocate typed arrays; the slots start as null.
			return new Address[size];
		}
	};
}
