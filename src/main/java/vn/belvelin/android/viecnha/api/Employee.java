/*
 * Read-only profile of one cleaner: name, age, identity card, description, phone, average rating
 * and pictures, exposed only through getters.
 */
package vn.belvelin.android.viecnha.api;

import java.util.List;

import vn.belvelin.android.viecnha.utils.ImageUrl;

/**
 * A cleaner (api/Customer/EmployeeGetById).
 */
public class Employee {
	String FullName;
	int Age;
	String IdentityCard;
	String Description;
	String Phone;
	/**
	 * Kept as a float and returned unrounded by the getter.
	 */
	float RatingAverage;
	/**
	 * Picture URLs as ImageUrl objects; null when never set.
	 */
	List<ImageUrl> ListPictures;

	public String getFullName() {
		return FullName;
	}

	public int getAge() {
		return Age;
	}

	public String getIdentityCard() {
		return IdentityCard;
	}

	public String getDescription() {
		return Description;
	}

	public String getPhone() {
		return Phone;
	}

	public float getRatingAverage() {
		return RatingAverage;
	}

	public List<ImageUrl> getListPictures() {
		return ListPictures;
	}
}
