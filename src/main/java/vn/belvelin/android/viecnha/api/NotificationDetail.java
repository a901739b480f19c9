/*
 * A public-field holder for one notification, with a Desciption field instead of ShortDesciption
 * and Message.
 */
package vn.belvelin.android.viecnha.api;

public class NotificationDetail {
    public int CustomerId;
    public boolean IsNew;
    public String Desciption;
    public int Type;
    public String CreateDate;
    public int Id;
    public String Title;
}
