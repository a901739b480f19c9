package vn.belvelin.android.viecnha.api;

/**
 * Day and night price for one service; Id is the service info id.
 */
public class ServicePrice
{
    /// <summary>
    /// Id of service info
    /// </summary>
    private int Id;
    /// <summary>
    /// Get/set price day
    /// </summary>
    private double PriceDay;
    /// <summary>
    /// Get/set price night
    /// </summary>
    private double PriceNight;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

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
}
