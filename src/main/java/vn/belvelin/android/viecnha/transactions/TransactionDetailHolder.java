/*
 * Holds the booking being built as static fields, so every transaction screen reads and writes one
 * shared copy with no instance passed around. init() resets every field: strings become "",
 * numbers become 0, the image array gets three empty slots, photoEnabled becomes true,
 * buildingType becomes the building constant, and the city list and district map are replaced with
 * new empty ones. Readers such as the confirm screen call methods on the strings and index
 * attachedImageUris, so init() must run before them.
 */
package vn.belvelin.android.viecnha.transactions;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.api.ActiveCity;
import vn.belvelin.android.viecnha.api.ActiveDistrict;
import vn.belvelin.android.viecnha.api.Constants;

public class TransactionDetailHolder {

    public static boolean isHomeWorkService;
    public static boolean isFree;

    public static String textTitle;
    public static String textPlaceHolder;
    public static String buildingName;
    public static String districtName;
    public static String cityName;

    public static String serviceName;

    public static String phone;
    public static String addressId;
    public static String address;
    public static String customerName;
    public static String description;
    public static String attribute;

    public static String serviceId;
    public static String categoryId;

    public static String customerId;

    public static int day;
    public static int month;
    public static int year;

    public static int endMinute;
    public static int endHour;

    public static int startMinute;
    public static int startHour;

    public static int buildingType;
    public static int buildingId;
    public static int districtId;
    public static int cityId;

    /**
     * Exactly three slots from init(); a null entry means no image in that position.
     */
    public static Uri[] attachedImageUris;

    public static int square;

    /**
     * The confirm screen treats exactly 0 as "no price" and hides the price block.
     */
    public static double price;

    /**
     * couponMax is the coupon's full value; couponPrice is what the confirm screen saves, either 0
     * or all of couponMax.
     */
    public static int couponMax;
    public static int couponPrice;

    public static boolean photoEnabled;

    public static List<ActiveCity> cityList;
    public static HashMap<Integer, List<ActiveDistrict>> districtMap;

    /**
     * Call at the start of each new booking, since static values otherwise carry over from the
     * previous one.
     */
    public static void init() {
        isHomeWorkService = false;
        isFree = false;

        textTitle = "";
        textPlaceHolder = "";

        buildingName = "";
        districtName = "";
        cityName = "";

        serviceName = "";
        phone = "";
        addressId = "";
        address = "";
        customerName = "";
        description = "";
        attribute = "";

        serviceId = "";
        categoryId = "";

        customerId = "";

        day = 0;
        month = 0;
        year = 0;

        endMinute = 0;
        endHour = 0;

        startMinute = 0;
        startHour = 0;

        // The default building type is a building, not 0 like the other ids.
        buildingType = Constants.TYPE_ADDRESS_BUILDING;
        buildingId = 0;
        districtId = 0;
        cityId = 0;

        // A new array each time, so URIs from the last booking are dropped rather than overwritten
        // slot by slot.
        attachedImageUris = new Uri[3];

        square = 0;
        couponMax = 0;
        couponPrice = 0;
        price = 0;

        photoEnabled = true;

        cityList = new ArrayList<>();
        districtMap = new HashMap<>();
    }

}
