/*
 * Serializable record of a service category, made of getters and setters with no other logic. ID
 * and ServiceName are package-private rather than private, so other classes in this package can
 * read and write them directly, bypassing the accessors. The setters store whatever they are given
 * without checks, so a null name or a negative or zero price passes through unchanged.
 * PhotographEnable uses a get-style accessor rather than an is-style one.
 */
package vn.belvelin.android.viecnha.api;

import java.io.Serializable;

public class Category implements Serializable {
    private String ImageUrl;
    private boolean PhotographEnable;
    int ID;
    String ServiceName;
    private double PriceDay;
    private double PriceNight;
    private String TextDescription;
    private String TextPlaceHolder;
    private String TextTitle;

    public void setID(int ID){
        this.ID = ID;
    }
    public int getID(){
        return this.ID;
    }
    public void setServiceName(String ServiceName){
        this.ServiceName = ServiceName;
    }
    public String getServiceName(){
        return this.ServiceName;
    }

    public double getPriceDay() {
        return PriceDay;
    }

    public void setPriceDay(double priceDay) {
        PriceDay = priceDay;
    }

    public double getPriceNight() {
        return PriceNight;
    }

    public void setPriceNight(double priceNight) {
        PriceNight = priceNight;
    }

    public String getTextDescription() {
        return TextDescription;
    }

    public void setTextDescription(String textDescription) {
        TextDescription = textDescription;
    }

    public String getTextPlaceHolder() {
        return TextPlaceHolder;
    }

    public void setTextPlaceHolder(String textPlaceHolder) {
        TextPlaceHolder = textPlaceHolder;
    }

    public String getTextTitle() {
        return TextTitle;
    }

    public void setTextTitle(String textTitle) {
        TextTitle = textTitle;
    }

    public boolean getPhotographEnable() {
        return PhotographEnable;
    }

    public void setPhotographEnable(boolean photographEnable) {
        PhotographEnable = photographEnable;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
