/*
 * Read-only district with a numeric id and a name; ActiveDistrict extends it unchanged.
 */
package vn.belvelin.android.viecnha.api;

public class District {
	int Id;
	String Name;

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}
}
