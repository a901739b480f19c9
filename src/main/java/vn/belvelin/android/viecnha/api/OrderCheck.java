/*
 * Wraps a status Code and Message together with the priced result held in Data.
 */
package vn.belvelin.android.viecnha.api;

public class OrderCheck {
    public int Code;
    public OrderCheckPrice Data;
    public String Message;

    /**
     * Because this class is inner and not static, creating one needs an enclosing OrderCheck
     * instance.
     */
    public class OrderCheckPrice {
        public double Price;
        public double CouponMax;
        public boolean Free;
    }
}
