package vn.belvelin.android.viecnha.api;

/**
 * A district where a service is offered; the same fields as District.
 */
public class ActiveDistrict extends District {
}
