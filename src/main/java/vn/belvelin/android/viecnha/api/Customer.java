package vn.belvelin.android.viecnha.api;

import java.util.List;

/**
 * Customer record whose field names match incoming data names exactly. Renaming a field can break
 * mapping by name.
 */
public class Customer {
    /// <summary>
    /// Customer ID
    /// </summary>
    private int ID = -1;

    /// <summary>
    /// Username
    /// </summary>
    private String UserName = "";

    /// <summary>
    /// Password
    /// </summary>
    private String Password = "";

    /// <summary>
    /// Full name user
    /// </summary>
    public String FullName = "";

    /// <summary>
    /// Phone user
    /// </summary>
    public String Phone = "";

    /// <summary>
    /// Address Id
    /// </summary>
    public int AddressId = -1 ;

    /// <summary>
    /// Is Login FaceBook
    /// </summary>
    public boolean LoginFacebook = false;

    /// <summary>
    /// Access key user
    /// </summary>
    public String Accesskey = "";

    /// <summary>
    /// Access key create user
    /// </summary>
    public String AccesskeyCreate = "";

    /// <summary>
    /// Fullname of customer address
    /// </summary>
    public String AddressFullName = "";

    /// <summary>
    /// Address customer
    /// </summary>
    public String AddressStr = "";

    /// <summary>
    /// Phone address
    /// </summary>
    public String AddressPhone = "";

    /// <summary>
    /// City Name
    /// </summary>
    public String CityName = "";

    /// <summary>
    /// Address DistrictName
    /// </summary>
    public String DistrictName;

    /// <summary>
    /// Address district of customer
    /// </summary>
    public int DistrictId;

    /// <summary>
    /// Address city of customer
    /// </summary>
    public int CityId;

    /// <summary>
    /// BuildingType of customer
    /// </summary>
    public int BuildingType;

    /// <summary>
    /// BuildingId of customer
    /// </summary>
    public int BuildingId;

    /**
     * Starts null, and no setter is called in the constructor, so callers must check for null
     * before iterating.
     */
    public List<String> CustomerRoles;

    /// <summary>
    /// PointTotal of customer
    /// </summary>
    private double PointTotal;

    /// <summary>
    /// Gift code
    /// </summary>
    private String GiftCode;



    /**
     * Gift code starts as "" rather than null, and points start at 0.
     */
    public Customer() {
        this.setPointTotal(0);
        this.setGiftCode("");
    }
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String username) {
        this.UserName = username;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    public String getFullName() { return FullName; }

    public void setFullName(String fullname) {
        this.FullName = fullname;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public int getAddressId() {
        return AddressId;
    }

    public void setAddressId(int addressId) {
        this.AddressId = addressId;
    }

    /**
     * Getter uses the get prefix for a boolean, matching the other accessors.
     */
    public boolean getLoginFacebook() {
        return LoginFacebook;
    }

    public void setLoginFacebook(boolean LoginFacebook) {
        this.LoginFacebook = LoginFacebook;
    }

    public String getAccesskey() {
        return Accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.Accesskey = accesskey;
    }

    public String getAddressFullName() {
        return AddressFullName;
    }

    public void setAddressFullName(String addressFullName) {
        this.AddressFullName = addressFullName;
    }

    public String getAddressStr() {
        return AddressStr;
    }

    public void setAddressStr(String addressStr) {
        this.AddressStr = addressStr;
    }

    public String getAddressPhone() {
        return AddressPhone;
    }

    public void setAddressPhone(String addressPhone) {
        this.AddressPhone = addressPhone;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        this.CityName = cityName;
    }

    public void setDistrictName(String districtName) {
        this.DistrictName = districtName;
    }

    public String getDistrictName() {
        return this.DistrictName;
    }

    public void setCustomerRoles(List<String> customerRoles) {
        this.CustomerRoles = customerRoles;
    }
    public List<String> getCustomerRoles() {
        return this.CustomerRoles;
    }

    public double getPointTotal() {
        return PointTotal;
    }

    public void setPointTotal(double pointTotal) {
        this.PointTotal = pointTotal;
    }

    public String getGiftCode() {
        return GiftCode;
    }

    public void setGiftCode(String giftCode) {
        this.GiftCode = giftCode;
    }
}
