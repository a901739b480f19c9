/*
 * Sends blocking HTTP POST requests and returns each reply body as one string, and defines the key
 * names, result values and endpoint paths that go with them. sendRequest, insertImage and
 * insertOrder append a PATH_ constant to BASE_URL and send every map entry as a request header;
 * insertImage and insertOrder also send a string body. The three requestFPTID overloads instead
 * take a complete URL, such as an FPTID_ constant, and send a JSON body, extra headers, or both.
 * Every method builds its own client for the call. A reply with no body is reduced to
 * RESULT_SUCCESSFUL or RESULT_REQUEST_ERROR from its status code, and an I/O failure returns
 * whatever text was read before it, often the empty RESULT_EMPTY.
 */
package vn.belvelin.android.viecnha.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Has only static members, so it is used without creating an instance.
 */
public class API {

    /**
     * Key names for the params and headers maps; each key is sent as an HTTP header name, so its
     * spelling must match what the server reads.
     */
    public static final String PARAM_ID = "Id";
    public static final String PARAM_STATUS = "Status";
    public static final String PARAM_TEXT = "Text";
    public static final String PARAM_TIMESTAMP = "Timestamp";
    public static final String PARAM_MESSERROR = "MessError";
    public static final String PARAM_PARAMETER = "Param";

    public static final String PARAM_CUSTOMER_ID = "CustomerId";
    public static final String PARAM_ACCESS_KEY = "accesskey";
    public static final String PARAM_FUNCTION = "FunctionName";
    public static final String PARAM_SOURCE = "Source";
    public static final String PARAM_EMAIL = "Email";
    public static final String PARAM_USERNAME = "UserName";
    public static final String PARAM_PHONE = "Phone";
    public static final String PARAM_PASSWORD = "Password";
    public static final String PARAM_FULLNAME = "FullName";
    public static final String PARAM_NEWPASSWORD = "NewPassword";
    public static final String PARAM_NOID = "NoId";
    public static final String PARAM_GIFTCODE = "Giftcode";
    public static final String PARAM_IMEI = "imei";
    /**
     * PARAM_REG and PARAM_REG_ID differ only in case. If both are put in one map, only one reaches
     * the request, because setHeader replaces an existing header whose name matches ignoring case.
     * Which one survives then depends on HashMap iteration order.
     */
    public static final String PARAM_REG = "Reg";
    public static final String PARAM_REG_ID = "reg";
    /**
     * PARAM_DEVICETYPE ("DeviceType") and PARAM_DEVICE_TYPE ("DevicesType") are different header
     * names, so they are not interchangeable.
     */
    public static final String PARAM_DEVICETYPE = "DeviceType";
    public static final String PARAM_FPTID = "Fptid";

    public static final String PARAM_DISTRICT_ID = "districtid";
    public static final String PARAM_BUILDING_TYPE = "buildingType";
    public static final String PARAM_BUILDING_ID = "buildingId";

    public static final String PARAM_MAP_ID = "MapID";
    public static final String PARAM_DEVICE_TYPE = "DevicesType";

    public static final String PARAM_ATTRIBUTE = "Attribute";
    public static final String PARAM_CATEGORY_ID = "CategoryId";
    public static final String PARAM_SERVICE_ID = "ServiceId";
    public static final String PARAM_SERVICE_DATE = "ServiceDate";
    public static final String PARAM_PRICE = "Price";
    public static final String PARAM_ADDRESS_ID = "AddressId";
    public static final String PARAM_PROVIDER_ID = "ProviderId";
    public static final String PARAM_ORDER_ID = "OrderID";
    public static final String PARAM_LIST_ORDERS = "ListOrders";
    public static final String PARAM_CODE = "Code";
    public static final String PARAM_DATE = "Date";
    public static final String PARAM_COUPON_PRICE = "CouponPrice";


    public static final String PARAM_DURATION = "Duration";
    public static final String PARAM_DESCRIPTION= "Description";
    public static final String PARAM_CLASS= "Class";

    public static final String PARAM_TOPICDETAIL_ID = "TopicId";
    public static final String PARAM_TOPICCATEGORYID_TIPS = "TopicCategoryId";
    public static final String PARAM_TITLE = "Title";


    public static final String PARAM_VERSION = "Version";

    public static final String PARAM_POINT_RATING = "point";
    public static final String PARAM_NOTE_RATING = "note";
    public static final String PARAM_TYPE = "Type";
    public static final String PARAM_EMPLOYEE_ID = "EmployeeId";


    public static final String PARAM_IMAGE_URL = "ImageUrl";

    public static final String PARAM_IMAGE = "img";
    public static final String PARAM_NAME = "Name";
    public static final String PARAM_DESC = "Desc";
    public static final String PARAM_ADDRESS = "Address";
    public static final String PARAM_CITY_ID = "CityID";

    public static final String PARAM_STATUS_ID = "StatusId";
    public static final String PARAM_START_DATE = "StartDate";
    public static final String PARAM_END_DATE = "EndDate";


    /**
     * Several values below are shared: "-7" is both RESULT_COUPON_CODE_NOT_EXISTED and
     * RESULT_USERNAME_NOT_EXISTED, "-5", "-2" and "-9" are also reused, so a value only has one
     * meaning once it is known which endpoint answered.
     */
    public static final String RESULT_SUCCESSFUL = "1";
    public static final String RESULT_NOT_EXIST = "-1";
    public static final String RESULT_NO_AUTHENTICATION = "-2";
    public static final String RESULT_REQUEST_ERROR = "-3";
    public static final String RESULT_SERVER_ERROR = "-4";
    public static final String RESULT_UPDATE_FAIL = "-5";
    public static final String RESULT_CONNECTION_EXPRIRED = "-6";
    public static final String RESULT_COUPON_CODE_NOT_EXISTED = "-7";
    public static final String RESULT_USERNAME_NOT_EXISTED = "-7";
    public static final String RESULT_USERNAME_EXISTED = "-9";
    public static final String RESULT_COUPON_CODE_INVALID = "-5";
    public static final String RESULT_GIFTCODE_DUPLICATE = "-2";
    public static final String RESULT_COUPON_CODE_USED = "-9";
    public static final String RESULT_INSERT_ORDER_LIMITED = "-10";
    /**
     * This equals RESULT_SUCCESSFUL, so a body-less 200 reply, which the send methods turn into
     * "1", also compares equal to this value.
     */
    public static final String RESULT_TIMESTAMP_NOCHANGE = "1";
    public static final String RESULT_FALSE_CODE= "false";
    public static final String RESULT_TRUE_CODE = "true";

    /**
     * This is also what every send method returns when an IOException occurs before any body line
     * is read, or when the body is empty.
     */
    public static final String RESULT_EMPTY = "";

    /**
     * Unlike the values above these fields are not final, so any code can reassign them at run
     * time.
     */
    public static String LOGIN_TYPE_DEFAULT = "0";
    public static String LOGIN_TYPE_FACEBOOK = "1";
    public static String LOGIN_TYPE_GOOGLEPLUS = "2";

    public static String DEVICE_TYPE = "2";

    public static String FPT_HMACSHA256_KEY = "YOUR_CLIENT_ID|YOUR_HMAC_SECRET";

    public static String RESULT_FPT_MESSAGE_SUCCESSFUL = "successful";
    public static String RESULT_FPT_MESSAGE_EMAIL_EXISTED = "email_exists";
    public static String RESULT_FPT_MESSAGE_PHONE_EXISTED = "phone_exists";

    public static String RESULT_FPT_CODE_SUCCESSFUL = "0";
    public static String RESULT_FPT_CODE_ERROR = "1";
    public static String RESULT_FPT_CODE_EXPRIED = "403";

    public static String RESULT_FPT_ERROR_NOT_MATCH = "username_and_password_do_not_match";
    public static String RESULT_FPT_ERROR_NOT_ACTIVATED = "account_has_not_been_activated";



    /**
     * sendRequest, insertImage and insertOrder append their path argument to this string directly,
     * with nothing inserted between them.
     */
    public static final String BASE_URL = "http://api.homeservice.example/";

    public static final String PATH_CHECK_VERSION = "api/system/CheckAndroidVersion";

    /**
     * FPTID_ values are complete URLs. They suit requestFPTID, which uses its path argument as the
     * whole URL; sendRequest would put BASE_URL in front of them.
     */
    public static final String FPTID_REGISTER = "http://api.accounts.example/oauth/user/register";
    public static final String FPTID_AUTHORIZATION_GET = "http://api.accounts.example/oauth/oauth2/authorize/";
    public static final String FPTID_ACCESSTOKEN_GET = "http://api.accounts.example/oauth/oauth2/token/";
    public static final String FPTID_REFRESH_TOKEN_GET = "http://api.accounts.example/oauth/oauth2/refresh";
    public static final String FPTID_USERINFO_GET = "http://api.accounts.example/oauth/user/info";
    public static final String FPTID_LOGOUT = "http://api.accounts.example/oauth2/revoke";
    public static final String FPTID_CHANGE_PASSWORD = "http://api.accounts.example/oauth/account/change_password/";
    public static final String FPTID_FORGOT_PASSWORD = "http://api.accounts.example/oauth/user/forgotten_password/";
    public static final String FPTID_FACEBOOK_LOGIN = "http://api.accounts.example/oauth/facebook/mobile";

    public static final String PATH_LOGIN = "api/customer/Login";
    public static final String PATH_NOTIFICATION_GET = "api/system/EvenNotificationGet";
    public static final String PATH_NOTIFICATION_GET_BY_ID = "api/system/EvenNotificationGetByID";
    public static final String PATH_REGISTER = "api/customer/register";
    public static final String PATH_CHANGEPASSWORD = "api/customer/ChangePass";
    public static final String PATH_POPUPIMAGE_GET = "api/system/PopUpImage";
    public static final String PATH_PROMOTION_GET = "api/system/PopUpPromotion";
    public static final String PATH_HOTLINE = "api/system/hotline";

    public static final String PATH_SLIDEBANNER_GET = "api/Content/SlideBanner";
    public static final String PATH_NEWS_GET = "api/Content/GetNews";
    public static final String PATH_VIDEO_GET = "api/Content/GetVideo";

    public static final String PATH_UPDATE = "api/Customer/Update";
    public static final String PATH_CUSTOMER = "api/customer/GetInfo";
    public static final String PATH_TOTAL_POINT_GET = "api/Customer/CustomerGetPointTotal";

    public static final String PATH_CITY_GET = "api/Customer/CityGet";
    public static final String PATH_CITY_ACTIVE_GET = "api/Customer/CityActiveGetAndroid";
    public static final String PATH_DISTRICT_GET = "api/Customer/DistrictGet";
    public static final String PATH_DISTRICT_ACTIVE_GET = "api/Customer/DistrictActiveGet";

    public static final String PATH_TIPS_GET = "/api/Topic/TopicGetByCategoryID";
    public static final String PATH_TIPS_GET_CATEGORY = "/api/Topic/TopicCategoryGet";
    public static final String PATH_TIPS_TOPIC_GET_BY_ID = "/api/Topic/TopicGetByID";
    public static final String PATH_TIPS_TOPIC_UPDATE_COMMENT_BY_ID = "/api/Topic/TopicCommentInsert";
    public static final String PATH_TIPS_TOPIC_GET_COMMENT_BY_ID = "api/Topic/TopicCommentGetByTopicId";

    public static final String PATH_CODE_GET = "api/Customer/GetCode";
    public static final String PATH_ERROR_LOG = "api/system/Log";
    public static final String PATH_CUSTOMER_GET_BY_FPTID = "api/Customer/GetCustomerByFptid2";
    public static final String PATH_CUSTOMER_GET_BY_USERNAME = "api/Customer/GetCustomerByUsername";
    public static final String PATH_FPTID_UPDATE = "api/Customer/CustomerUpdateFptid";
    public static final String PATH_SERVICE_GET = "api/Service/ServiceGet";
    public static final String PATH_PROVIDER_GET = "api/Service/ProviderGet";
    public static final String PATH_CATEGORY_GET = "api/Service/CategoryGet";
    public static final String PATH_BUILDING_GET = "api/Customer/BuildingGet";
    public static final String PATH_EMPLOYEE_GET = "api/Customer/EmployeeGet";
    public static final String PATH_ADDRESS_INSERT_UPDATE = "api/Customer/InsertUpdateAddress";
    public static final String PATH_CUSTOMER_ADDRESS_GET = "api/Customer/AddressGetByCustomerId";
    public static final String PATH_IMAGE_INSERT = "api/Order/ImgDataInsert";
    public static final String PATH_IMAGE_INSERT_NEW = "api/Order/ImgDataInsertNew";
    public static final String PATH_MAX_COUPON_GET = "api/Service/GetPriceCouponMax";
    public static final String PATH_ORDER_CHECK = "api/Order/OrderCheck";
    public static final String PATH_ORDER_INSERT = "api/Order/OrderInsertCoupon";
    public static final String PATH_ORDER_INSERT_NEW = "api/Order/OrderInsertNew";
    public static final String PATH_GIFTCODE_GET = "api/Customer/CustomerGetGiftCode";
    public static final String PATH_GIFTCODE_UPDATE = "api/Customer/CustomerUpdateGiftCode";
    public static final String PATH_ORDER_UPDATE_STATUS = "api/Order/OrderUpdateStatus";
    public static final String PATH_ORDER_UPDATE_STATUS_NEW = "api/Order/OrderUpdateStatusNew";
    public static final String PATH_ORDER_GET = "api/Order/OrderGet";
    public static final String PATH_ORDER_GET_BY_ID = "api/Order/OrderGetByID";
    public static final String PATH_ORDER_GET_BY_NOID = "api/Order/OrderGetByNoID";
    public static final String PATH_COUPON_APPLY = "api/Customer/ApplyGiftCode";
    public static final String PATH_ORDER_GET_FINISH = "api/Order/OrderGetFinish";
    public static final String PATH_CHECK_UPDATE_CONTENT = "api/system/CheckUpdateContent";
    public static final String PATH_EMPLOYEE_RATING = "api/Customer/EmployeeRating";
    public static final String PATH_EMPLOYEE_RATING_REVIEW = "api/Customer/EmployeeRatingReview";
    public static final String PATH_ORDER_TIMESTAMP="api/Order/OrderGetTimestamp";
    public static final String PATH_INSERT_CONTACT = "api/Content/InsertContact";
    public static final String PATH_GET_DEVICE_INFO="/api/system/GetDeviceInfo";
    public static final String PATH_SERVICE_INFO_GET="api/Service/ServiceAppDecriptionGet";
    public static final String PATH_GET_EMPLOYEE_BY_ID = "api/Customer/EmployeeGetById";
    public static final String PATH_LIST_SERVICE_CATEGORY = "api/Service/ListServiceCategory";
    public static final String PATH_GET_USERNAME_BY_NOID ="api/Customer/GetUserNameByNoId";
    public static final String PATH_FACEBOOK_LOGIN = "api/customer/Loginfb";
    public static final String PATH_SERVICE_PRICE_GET = "api/system/GetServicePrice";

    /**
     * Posts to BASE_URL + path with no body. For example, params {"CustomerId": "42"} sends the
     * header CustomerId: 42. params must not be null, since entrySet is called on it. Header order
     * follows HashMap iteration, which has no defined order.
     */
    public static String sendRequest(String path, HashMap<String,String> params) {
        String url = API.BASE_URL + path;
        StringBuilder sb = new StringBuilder();
        String line = "";

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        // request parameters are sent as HTTP headers
        Iterator<Map.Entry<String, String>> param = params.entrySet().iterator();

        // setHeader replaces rather than adds, so each name appears once on the request.
        while (param.hasNext()) {
            Map.Entry<String, String> pair = param.next();

            httpPost.setHeader(pair.getKey(),pair.getValue());
        }

        try {
            // Blocks until the server answers, so it must run off the UI thread. On Android a
            // network call on the main thread throws NetworkOnMainThreadException, a runtime
            // exception that the IOException catch below does not catch.
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            // no body: report the outcome from the status code alone
            if (entity == null){
                // For example, a 200 with no entity returns "1", and a 404 with no entity returns
                // "-3".
                return (response.getStatusLine().getStatusCode() == 200 ? API.RESULT_SUCCESSFUL : API.RESULT_REQUEST_ERROR);
            }
            // The reply is decoded as UTF-8 here. The other methods in this class use the platform
            // default charset instead.
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(entity.getContent(), "UTF-8"));
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
    /**
     * Same URL, header handling and reply handling as sendRequest, but the imageUrl string is also
     * sent, as given, as the request body.
     */
    public static String insertImage(String path, HashMap<String,String> params, String imageUrl) {
        String url = API.BASE_URL + path;

        StringBuilder sb = new StringBuilder();
        String line = "";

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        Iterator<Map.Entry<String, String>> param = params.entrySet().iterator();

        while (param.hasNext()) {
            Map.Entry<String, String> pair = param.next();

            httpPost.setHeader(pair.getKey(),pair.getValue());
        }

        try
        {
            // No charset is given, so the library's default encoding applies. insertOrder names
            // UTF-8 instead, which matters for non-ASCII text.
            StringEntity se = new StringEntity(imageUrl);
            httpPost.setEntity(se);

            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity == null) {
                return (response.getStatusLine().getStatusCode() == 200 ? API.RESULT_SUCCESSFUL : API.RESULT_REQUEST_ERROR);
            }
            // With no charset named, the reply is decoded with the platform default.
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(entity.getContent()));

            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * Identical to insertImage except that the body string is encoded as UTF-8, so it can carry
     * non-ASCII text.
     */
    public static String insertOrder(String path, HashMap<String,String> params, String imageUrl) {
        String url = API.BASE_URL + path;

        StringBuilder sb = new StringBuilder();
        String line = "";

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        Iterator<Map.Entry<String, String>> param = params.entrySet().iterator();

        while (param.hasNext()) {
            Map.Entry<String, String> pair = param.next();
            httpPost.setHeader(pair.getKey(),pair.getValue());
        }

        try
        {
            // An unsupported charset would throw UnsupportedEncodingException, an IOException
            // caught below, giving an empty result.
            StringEntity se = new StringEntity(imageUrl, "UTF-8");

            httpPost.setEntity(se);

            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity == null) {
                return (response.getStatusLine().getStatusCode() == 200 ? API.RESULT_SUCCESSFUL : API.RESULT_REQUEST_ERROR);
            }
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(entity.getContent()));

            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * Posts the data string as a UTF-8 JSON body to path used as the full URL, with BASE_URL not
     * added. The reply is handled as in sendRequest, except that the platform default charset is
     * used.
     */
    public static String requestFPTID(String path,String data) {
        StringBuilder sb = new StringBuilder();
        String line = "";

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(path);

        // The Content-Type header is set before the body. It is the only header this overload
        // sends itself.
        httpPost.setHeader("Content-Type","application/json");
        try
        {
            StringEntity se = new StringEntity(data, "UTF-8");
            httpPost.setEntity(se);

            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity == null) {
                return (response.getStatusLine().getStatusCode() == 200 ? API.RESULT_SUCCESSFUL : API.RESULT_REQUEST_ERROR);
            }
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(entity.getContent()));
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * Like the two-argument JSON overload, plus extra headers. The headers are applied after
     * Content-Type, so a map entry named Content-Type in any case replaces the JSON value.
     */
    public static String requestFPTID(String path, HashMap<String,String> headers,String data) {
        StringBuilder sb = new StringBuilder();
        String line = "";

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(path);

        httpPost.setHeader("Content-Type", "application/json");

        Iterator<Map.Entry<String, String>> param = headers.entrySet().iterator();

        while (param.hasNext()) {
            Map.Entry<String, String> pair = param.next();
            httpPost.setHeader(pair.getKey(),pair.getValue());
        }
        try
        {
            StringEntity se = new StringEntity(data, "UTF-8");
            httpPost.setEntity(se);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity == null) {
                return (response.getStatusLine().getStatusCode() == 200 ? API.RESULT_SUCCESSFUL : API.RESULT_REQUEST_ERROR);
            }
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(entity.getContent()));

            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * Sends a POST with the given headers only: no body and no Content-Type. Useful where the
     * request is carried entirely in headers.
     */
    public static String requestFPTID(String path,HashMap<String,String> headers) {
        StringBuilder sb = new StringBuilder();
        String line = "";

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(path);

        Iterator<Map.Entry<String, String>> param = headers.entrySet().iterator();

        while (param.hasNext()) {
            Map.Entry<String, String> pair = param.next();
            httpPost.setHeader(pair.getKey(),pair.getValue());
        }
        try
        {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();

            if (entity == null) {
                return (response.getStatusLine().getStatusCode() == 200 ? API.RESULT_SUCCESSFUL : API.RESULT_REQUEST_ERROR);
            }
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(entity.getContent()));

            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
