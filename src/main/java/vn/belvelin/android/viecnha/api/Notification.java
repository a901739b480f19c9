/*
 * A public-field holder for one notification: ids, title, short text, message, type, date and a
 * new flag.
 */
package vn.belvelin.android.viecnha.api;

public class Notification {
    public int CustomerId;
    public boolean IsNew;
    public String ShortDesciption;
    public String Message;
    public int Type;
    public String CreateDate;
    public int Id;
    public String Title;
}
