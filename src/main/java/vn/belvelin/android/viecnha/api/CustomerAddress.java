/*
 * Holds one customer address through unchecked get/set pairs: a contact name and phone, the street
 * text, and the city and district, each as both an id and a name.
 */
package vn.belvelin.android.viecnha.api;

public class CustomerAddress {
    /**
     * The fields are package-private, so any class in this package can read or write them without
     * going through the accessors.
     */
    int ID = -1;
    String FullName = "";
    String strAddress = "";
    String Phone = "";
    String CityName = "";
    String DistrictName = "";

    /**
     * City and district ids start at 1, not at the -1 that ID uses, so a new address already
     * points at id 1 for both until they are set.
     */
    int DistrictID = 1;
    int CityID = 1;

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setDistrictName(String DistrictName) {
        this.DistrictName = DistrictName;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public void setDistrictID(int DistrictID) {
        this.DistrictID = DistrictID;
    }

    public int getDistrictID() {
        return DistrictID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }

    public void setFullName(String fullName) {
        this.FullName = fullName;
    }

    public String getFullName() {
        return FullName;
    }

    public void setstrAddress(String address) {
        this.strAddress = address;
    }

    public String getstrAddress() {
        return strAddress;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public String getPhone() {
        return Phone;
    }

    public void setCityID(int CityID) {
        this.CityID = CityID;
    }

    public int getCityID() {
        return CityID;
    }
}
