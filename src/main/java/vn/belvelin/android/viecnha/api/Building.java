/*
 * Plain serializable record of a building, held in public fields with no logic.
 */
package vn.belvelin.android.viecnha.api;

import java.io.Serializable;

public class Building implements Serializable {
    public double Amount;
    public int Id;
    public String Name;
    public String Address;
}
