package vn.belvelin.android.viecnha.api;

/**
 * A city where a service is offered; the same fields as City.
 */
public class ActiveCity extends City {
}
