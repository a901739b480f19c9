/*
 * Serializable record of a city id and name. Both fields are public, so direct field access and
 * the accessors read and write the same values, and neither path checks its input.
 */
package vn.belvelin.android.viecnha.api;

import java.io.Serializable;

public class City implements Serializable {
    public int ID;
    public String CityName;

    public void setID(int ID){
        this.ID = ID;
    }
    public int getID(){
        return this.ID;
    }
    public void setCityName(String CityName){
        this.CityName = CityName;
    }
    public String getCityName(){
        return this.CityName;
    }
}
