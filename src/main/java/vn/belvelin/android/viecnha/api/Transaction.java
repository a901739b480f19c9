/*
 * Read-only row of the order history: number, start date, status, service, description, employee,
 * points and promo price.
 */
package vn.belvelin.android.viecnha.api;

/**
 * One order of the history list (api/Order/OrderGetTimestamp).
 */
public class Transaction {
	int No;
	/**
	 * StartDate and PromoPrice are public, so callers can read or change them directly as well as
	 * through the getters.
	 */
	public String StartDate;
	int StatusID;
	String ServiceName;
	String Description;
	String EmloyeeName;
	float Point;
	public double PromoPrice;

	public int getNo() {
		return No;
	}

	public int getStatusID() {
		return StatusID;
	}

	public String getServiceName() {
		return ServiceName;
	}

	public String getDescription() {
		return Description;
	}

	public String getEmloyeeName() {
		return EmloyeeName;
	}

	public float getPoint() {
		return Point;
	}

	public double getPromoPrice() {
		return PromoPrice;
	}
}
