/*
 * Holds one order's full detail on top of the fields it gets from Transaction: customer and
 * address parts, end date, prices, category, the cleaners and the attached pictures. Some fields
 * are public and are read directly. The others are package-private and are read through getters.
 * The class itself does not fill or check any of them.
 */
package vn.belvelin.android.viecnha.utils;

import java.util.List;

import vn.belvelin.android.viecnha.api.Transaction;

/**
 * One order in full (api/Order/OrderGetByNoID), with its cleaners and pictures.
 */
public class HistoryDetail extends Transaction {
	int ID;
	int CustomerID;
	String Attribute;
	public String EndDate;
	String AddressFullName;
	String AddressString;
	String DistrictName;
	String CityName;
	String AddressPhone;
	public double Price;
	public double TotalPrice;
	public int CategoryID;
	public List<Cleaner> ListCleaner;
	List<ImageUrl> ListPictures;

	/**
	 * Each entry of ListCleaner is one person assigned to the order. Id and Type decide what the
	 * detail screen can do with that person.
	 */
	public static class Cleaner {
		public int Id;
		public String Name;
		public String Phone;
		// 1: an employee whose page can be opened; 2: not rated
		public int Type;
	}

	public int getID() {
		return ID;
	}

	public int getCustomerID() {
		return CustomerID;
	}

	public String getAttribute() {
		return Attribute;
	}

	public String getAddressFullName() {
		return AddressFullName;
	}

	public String getAddressString() {
		return AddressString;
	}

	public String getDistrictName() {
		return DistrictName;
	}

	public String getCityName() {
		return CityName;
	}

	public String getAddressPhone() {
		return AddressPhone;
	}

	/**
	 * The list can be null if the order came without pictures, so callers should check before use.
	 */
	public List<ImageUrl> getListPictures() {
		return ListPictures;
	}
}
