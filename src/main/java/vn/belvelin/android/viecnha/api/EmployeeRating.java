/*
 * A public-field holder for one employee rating tied to an order, with dates kept as strings and
 * never parsed.
 */
package vn.belvelin.android.viecnha.api;

public class EmployeeRating {
    public int ID;
    public int EmployeeID;
    public int CustomerID;
    public int Point;
    public String Note;
    public boolean Deleted;
    public int OrderID;
    public String CreateBy;
    public String CreateDate;
    public String LastUpdateBy;
    public String LastUpdateDate;
    public boolean Approved;
    public String CustomerName;
    public String EmloyeeName;
}
