/*
 * Describes one service with its id, name, category, provider and parent links, short and full
 * descriptions, image link and display position. It also holds day and night prices, text labels
 * and a photo flag. Every field is reached through a get/set pair that does no checking, so any
 * value, including a negative or null, is stored as given. Implementing Serializable lets an
 * instance be written out and read back whole, because every field is a primitive or a String and
 * none is transient.
 */
package vn.belvelin.android.viecnha.api;

import java.io.Serializable;

/**
 * Fields without an initializer start at Java defaults: the category, provider, parent and display
 * ints are 0, both prices are 0.0, the flag is false and the other strings are null. Only ID
 * starts at -1 and ServiceName at an empty string.
 */
public class Service implements Serializable
{
    /// <summary>
    /// Get/Set ID of Service
    /// </summary>
    int ID = -1;
    /// <summary>
    /// Get/Set Service Name
    /// </summary>
    String ServiceName = "";
    /// <summary>
    /// Get/Set service Category
    /// </summary>
    int ServiceCategoryID;
    /// <summary>
    /// Get/Set service provider
    /// </summary>
    int ServiceProviderID;
    /// <summary>
    /// Get/Set service Provider Name
    /// </summary>
    String ServiceProviderName;
    /// <summary>
    /// Get/Set parent Service
    /// </summary>
    int ParentServiceID;
    /// <summary>
    /// Get/Set Short description of Service
    /// </summary>
    String ShortDescription;
    /// <summary>
    /// Get/Set full description of service
    /// </summary>
    String FullDescription;
    /// <summary>
    /// Image Url
    /// </summary>
    String ImageUrl;
    /// <summary>
    /// DisplayOrder
    /// </summary>
    int DisplayOrder;
    /// <summary>
    /// PriceDay
    /// </summary>
    private double PriceDay;
    /// <summary>
    /// PriceNight
    /// </summary>
    private double PriceNight;

    /// <summary>
    /// TextDescription
    /// </summary>
    private String TextDescription;

    /// <summary>
    /// TextPlaceHolder
    /// </summary>
    private String TextPlaceHolder;

    /// <summary>
    /// TextTile
    /// </summary>
    private String TextTile;

    /// <summary>
    /// PhotographEnable
    /// </summary>
    private boolean PhotographEnable;

    /**
     * ID starts at -1, which differs from the 0 that the unset link ints hold.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }

    public void setServiceName(String ServiceName) {
        this.ServiceName = ServiceName;
    }

    public String getServiceName() {
        return ServiceName;
    }

    /**
     * An unset category reads as 0, so a caller cannot tell it apart from a category that was
     * explicitly set to 0.
     */
    public void setServiceCategoryID(int ServiceCategoryID) {
        this.ServiceCategoryID = ServiceCategoryID;
    }

    public int getServiceCategoryID() {
        return ServiceCategoryID;
    }

    public void setServiceProviderID(int ServiceProviderID) {
        this.ServiceProviderID = ServiceProviderID;
    }

    public int getServiceProviderID() {
        return ServiceProviderID;
    }

    public void setServiceProviderName(String ServiceProviderName) {
        this.ServiceProviderName = ServiceProviderName;
    }

    public String getServiceProviderName() {
        return ServiceProviderName;
    }

    /**
     * The parent link reads as 0 when never set, with the same ambiguity as the category id.
     */
    public void setParentServiceID(int ParentServiceID) {
        this.ParentServiceID = ParentServiceID;
    }

    public int getParentServiceID() {
        return ParentServiceID;
    }

    public void setShortDescription(String ShortDescription) {
        this.ShortDescription = ShortDescription;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setFullDescription(String FullDescription) {
        this.FullDescription = FullDescription;
    }

    public String getFullDescription() {
        return FullDescription;
    }

    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    /**
     * The value is stored exactly as given, and nothing in this class sorts by it or checks for
     * repeats.
     */
    public void setDisplayOrder(int DisplayOrder) {
        this.DisplayOrder = DisplayOrder;
    }

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    /**
     * Day and night prices are kept separately and no rule ties them together, so either may be
     * the larger one or zero.
     */
    public double getPriceDay() {
        return PriceDay;
    }

    public void setPriceDay(double priceDay) {
        this.PriceDay = priceDay;
    }

    public double getPriceNight() {
        return PriceNight;
    }

    public void setPriceNight(double priceNight) {
        this.PriceNight = priceNight;
    }

    /**
     * The text description, placeholder and title are strings that stay null until set, unlike
     * ServiceName, which starts as an empty string.
     */
    public String getTextDescription() {
        return TextDescription;
    }

    public void setTextDescription(String textDescription) {
        this.TextDescription = textDescription;
    }

    public String getTextPlaceHolder() {
        return TextPlaceHolder;
    }

    public void setTextPlaceHolder(String textPlaceHolder) {
        this.TextPlaceHolder = textPlaceHolder;
    }

    public String getTextTile() {
        return TextTile;
    }

    public void setTextTile(String textTile) {
        this.TextTile = textTile;
    }

    /**
     * This boolean getter uses the get prefix instead of is, and it returns false until the flag
     * is set.
     */
    public boolean getPhotographEnable() {
        return PhotographEnable;
    }

    public void setPhotographEnable(boolean photographEnable) {
        this.PhotographEnable = photographEnable;
    }
}
