/*
 * Holds the string keys and small integer codes shared by the account code. It covers a log tag,
 * credential and request keys, and the PREFS_ names for account, address, badge, token, language,
 * point and timestamp entries. It ends with two address-type codes. Every member is a public
 * static final String or int compile-time constant, so callers get the value inlined when they
 * compile, and a changed value reaches a caller only after that caller is recompiled.
 */
package vn.belvelin.android.viecnha.api;

public class Constants
{
    public static final String LOG = "ViecNha";

    /**
     * EMAIL and PREFS_EMAIL below hold the same string, so wherever both key the same map or store
     * they reach one entry.
     */
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";

    public static final String PREFS_NAME = "Account";
    public static final String PREFS_ID = "id";
    public static final String PREFS_LOGIN = "login";
    public static final String PREFS_EMAIL = "email";
    public static final String PREFS_FULLNAME = "fullname";
    public static final String PREFS_PHONE = "phone";
    public static final String PREFS_ROLE = "customerRole";
    public static final String PREFS_FIRST_TIME_LAUNCH_APP = "firstTimeLaunchApp";
    public static final String PREFS_REG_ID = "regID";
    /**
     * The value is strAddress, while PREFS_ADDRESS_STREET below uses addressStr, so the two keys
     * stay distinct.
     */
    public static final String PREFS_ADDRESS = "strAddress";
    public static final String PREFS_CITY_ID = "cityId";
    public static final String PREFS_DISTRICT_ID = "districtId";
    public static final String PREFS_BUILDING_ID = "buildingId";
    public static final String PREFS_BUILDING_TYPE = "buildingType";
    public static final String PREFS_PUSH_NOID = "pushNoID";
    public static final String PREFS_PUSH_PROMOTION_NOID = "pushPromotionNoID";
    public static final String PREFS_BADGE_COUNT = "badgeCount";
    public static final String PREFS_BADGE_NOTIID = "badgeNotiId";

    /**
     * Unlike the other keys here, this one names a list of visited categories rather than a single
     * value.
     */
    public static final String PREFS_VISITED_CATEGORY_LIST = "visitedCategory";

    public static final String IS_HOMEWORK_SERVICE = "isHomeWorkService";
    public static final String CATEGORY_ID = "categoryID";
    public static final String SERVICE_ID = "serviceID";
    public static final String SERVICE_NAME = "serviceName";
    public static final String PREFS_ACCESS_KEY = "accessKey";
    public static final String PREFS_LOGIN_FACEBOOK = "loginFacebook";

    public static final String PREFS_FPT_ACCESS_TOKEN = "fptAccessToken";
    public static final String PREFS_FPT_REFRESH_ACCESS_TOKEN = "fptRefreshAccessToken";
    public static final String PREFS_APP_LANGUAGE = "appLanguage";

    /**
     * These are two language codes with different values, a candidate pair for the
     * PREFS_APP_LANGUAGE entry.
     */
    public static final String KEY_VIETNAMESE = "vn";
    public static final String KEY_ENGLISH = "en";

    // address information
    public static final String PREFS_ADDRESS_ID = "addressID";
    /**
     * The address-block keys carry an address prefix, so none of them equals the plain account
     * keys above, for example addressCityId versus cityId.
     */
    public static final String PREFS_SAVEINFO = "saveInfo";
    public static final String PREFS_ADDRESS_FULLNAME = "addressFullName";
    public static final String PREFS_ADDRESS_STREET = "addressStr";
    public static final String PREFS_ADDRESS_PHONE = "addressPhone";
    public static final String PREFS_ADDRESS_CITY_ID = "addressCityId";
    public static final String PREFS_ADDRESS_DISTRICT_ID = "addressDistrictId";
    public static final String PREFS_ADDRESS_BUILDING_ID = "addressBuildingId";
    public static final String PREFS_ADDRESS_BUILDING_TYPE = "addressBuildingType";
    public static final String PREFS_TOTAL_POINT = "totalpoint";
    public static final String PREFS_GIFT_CODE = "giftCode";




    public static final String PREFS_IMEI = "imei";
    public static final String PREFS_HOTLINE = "hotline";
    public static final String PREFS_NOT_FINISHED_TIMESTAMP = "notFinishedTimestamp";
    public static final String PREFS_FINISHED_TIMESTAMP = "finishedTimestamp";

    /**
     * Address types are the ints 1 for home and 2 for building, and any other int matches neither
     * constant.
     */
    public static final int TYPE_ADDRESS_HOME = 1;
    public static final int TYPE_ADDRESS_BUILDING = 2;

}
