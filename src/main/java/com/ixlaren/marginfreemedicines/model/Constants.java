/*
 * Central store of the string keys, server endpoint addresses, status and label texts and small
 * lookup tables that the app shares, plus four static helpers. Each endpoint constant is REST_URL
 * with a path appended, so changing that one base moves every request target together. Three
 * static blocks fill public JSONObject tables during class initialization; they run in text order,
 * after the fields they use are declared. These objects are shared and mutable for the whole
 * process. The helpers stand alone: two round money values to two decimals with a zero fallback,
 * one maps a user-type label to its code through USER_TYPE_LIST, and one hands a file download to
 * the system DownloadManager.
 */
package com.ixlaren.marginfreemedicines.model;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. Each field whose initializer is a literal, or a concatenation of such
 * constants, is a compile-time constant, and the REST_URL-based addresses count as well. The
 * compiler copies that value into every class that uses it, so an edited value reaches a caller
 * only once that caller is recompiled.
 */
public class Constants {
    public static final String APP_TYPE_VAL = "MarginFreeMedicines";
   /**
    * Base address for every endpoint below. It ends with a slash and each appended path starts
    * without one, so the joined address has a single separator; for example, LOGIN_URL is REST_URL
    * followed by Login/UserLoginCheck. Keep that pairing if the base is changed.
    */
   public static final String REST_URL                      = "https://pharmacy-portal.example/";

    /** Access **/
    public static final String ACCESS_ID                   = "AccessId";
    /**
     * Access keys use capitalized spellings such as AccessId; JSON and map keys are
     * case-sensitive, so the exact text must match the receiving side.
     */
    public static final String ACCESS_TYPE                 = "AccessType";
    public static final String ACCESS_DEVICE               = "AccessDevice";
    public static final String ACCESS_LOCATION             = "AccessLocation";
    public static final String APP_TYPE                    = "AppType";
    public static final String APP_VERSION                 = "AppVersion";
    public static final String ACCESS_IS_PLUS              = "AccessIsPlus";
    /**
     * Holds lowercase version, which is a separate key from APP_VERSION's AppVersion.
     */
    public static final String VERSION                     = "version";

    /** LOGIN **/
    public static final String LOGIN_USER                  = "UserName";
    /**
     * Login keys are capitalized (UserName, Password, UserType), unlike PASSWORD and USER_TYPE
     * further down, which hold password and userType; the two sets are not interchangeable.
     */
    public static final String LOGIN_PASS                  = "Password";
    public static final String LOGIN_TYPE                  = "UserType";
    public static final String LOGIN_URL                   = REST_URL + "Login/UserLoginCheck";

    public static final String ENABLE_GPS_ACCESS           = "enableGPSAccess";

    /** DB KEY **/
    public static final String ID                          = "id";
    /**
     * Differs from ID only in the capital I, so a lookup with one does not find an entry stored
     * under the other.
     */
    public static final String ID_CAPS                     = "Id";
    public static final String USER_ID                     = "userId";
    /**
     * Same text as ID and ORDER_ID, so all three read and write one shared id entry in any object
     * they are used on.
     */
    public static final String RETAILER_ID                 = "id";
    public static final String STOCKIST_ID                 = "stockistId";
    /**
     * Same value as RETAIL_LOC, so either constant addresses the same entry.
     */
    public static final String RETAILER_LOC                = "retailerloc";
    public static final String TERM                        = "term";
    public static final String ACTIVE_FLAG                 = "activeflag";
    public static final String MOBILE_NO                   = "mobileno";
    public static final String OTP                         = "otp";

    /**
     * The key texts here differ from the constant names: MERCHANT_ID holds payId, MERCHANT_NAME
     * holds payName and MERCHANT_CODE holds merchantCategoryCode, so match fields by value, not by
     * name.
     */
    public static final String MERCHANT_ID                   = "payId";
    public static final String MERCHANT_NAME                   = "payName";
    public static final String MERCHANT_ORDER_NO               = "merchantOrderId";
    public static final String MERCHANT_CODE                   = "merchantCategoryCode";
    public static final String GPAY_ID                   = "gpayId";
    public static final String AMOUNT                   = "amount";

    public static final String IMAGE_TYPE                 = "imageType";
    public static final String TRANSACTION_ID                 = "transactionId";
    /**
     * Lowercase texts equal to what String.valueOf gives for the boolean values true and false, so
     * a boolean turned into text compares equal to these with equals.
     */
    public static final String TRUE                 = "true";
    public static final String FALSE                 = "false";

    /** REQUEST STATUS **/
    public static final String SUCCESS                     = "success";
    public static final String FAILED                      = "failed";

    public static final String RO_NAME                     = "roname";
    public static final String RO_CONTACT                  = "rocontact";
    public static final String RO_USER                     = "rouser";
    public static final String RO_PASSWORD                 = "ropassword";
    public static final String RO_RETYPE                   = "roretype";
    public static final String RO_ADDRESS                  = "roaddress";
    public static final String RO_ADDRESS1                 = "roaddress1";
    public static final String RO_ADDRESS2                 = "roaddress2";
    /**
     * Same text as RETAILER_NAME. RETAILERS_NAME holds retailerName with a capital N, which is a
     * different key.
     */
    public static final String RETAIL_NAME                 = "retailername";
    public static final String RETAIL_ID                   = "retailerId";
    public static final String RETAIL_LOC                  = "retailerloc";
    public static final String RETAIL_USER                 = "retailUser";
    public static final String PHARMA_NAME                 = "pharmaName";
    /**
     * Starts with a capital R, unlike the neighbouring lowercase keys, and must be used with that
     * spelling.
     */
    public static final String REG_DATE                    = "Regdate";
    public static final String DL_NO1                      = "dlno1";
    public static final String DL_NO2                      = "dlno2";
    public static final String DL_NO3                      = "dlno3";
    public static final String COMPANY                     = "company";
    public static final String GENERIC_NAME                = "genericName";
    public static final String PNAME                       = "pname";
    public static final String CITY_NAME                   = "cityName";
    public static final String STATE_NAME                  = "stateName";
    /**
     * Same value as CUST_REMARK, so both reach one entry.
     */
    public static final String CUS_REMARKS                 = "cusRemarks";

    /**
     * From here on, endpoint addresses are REST_URL plus a controller and action path. The
     * segments carry mixed capitalization and are sent exactly as written.
     */
    public static final String OFFER_SLIDER_LIST                            = REST_URL + "AdminHome/GetOfferForMob";
    public static final String RETAILER_SEARCH_URL                          = REST_URL + "RetailerHome/OutstandingRetailerSearch";
    public static final String RETAILER_MOBILE_CHECK                        = REST_URL + "Login/Mobilenoregistrationcheck";
    public static final String RETAILER_OTP_SENT                            = REST_URL + "Login/RetailerOTPSent";
    public static final String CUSTOMER_OTP_SENT                            = REST_URL + "Login/CustomerOTPSent";

    /**
     * Owner keys are in camel case, but OWNER_EMAIL below is all lowercase owneremail, not
     * ownerEmail.
     */
    public static final String OWNER                                        = "owner";
    public static final String OWNER_ADDRESS                                = "ownerAddress";
    public static final String OWNER_CONTACT                                = "ownerContact";
    public static final String ADDRESS                                      = "address";

    /** USER REGISTRATION **/
    public static final String NAME                                         = "name";
    public static final String ADDRESS1                                     = "address1";
    public static final String ADDRESS2                                     = "address2";
    public static final String ADDRESS3                                     = "address3";
    public static final String CODE                                         = "code";
    public static final String MOBILE                                       = "mobile";
    public static final String CONTACT_NO                                   = "contactNo";
    /**
     * Capital-C form of CONTACT_NO, which makes it a separate key.
     */
    public static final String CONTACT_NO_CAPS                              = "ContactNo";
    public static final String EXT_RETAILER_ID                              = "ExretailerId";
    public static final String EMAIL                                        = "email";
    public static final String PASSWORD                                     = "password";
    public static final String OWNER_EMAIL                                  = "owneremail";
    public static final String OWNER_ADDRESS1                               = "ownerAddress1";
    public static final String OWNER_ADDRESS2                               = "ownerAddress2";
    public static final String DEVICE_ID                                    = "deviceId";
    /**
     * A key of its own beside DEVICE_ID, so one object can carry an old and a new device id at the
     * same time.
     */
    public static final String DEVICE_ID_OLD                                = "oldDeviceId";
    public static final String PIN_CODE                                     = "pincode";
    public static final String SALESMAN_ID                                  = "salesmanId";
    public static final String CUSTOMER_NAME                                = "customerName";
    public static final String EXACT_LOCATION                               = "exactLocation";
    public static final String REGISTRATION_COMPLETE                        = "registrationComplete";
    /**
     * Display texts with spaces rather than key-style names; comparisons against them must match
     * the spaces and capitals exactly.
     */
    public static final String MEDICAL_STORE                                = "Medical Store";
    public static final String CHAIN_PHARMACY                               = "Chain Pharmacy";
    public static final String HOSPITAL_PHARMACY                            = "Hospital Pharmacy";


    public static final String RETAILER_REGISTRATION                        = REST_URL + "Login/RetailerRegistration";
    public static final String LOGOUT_REQUEST_URL                           = REST_URL + "AdminHome/CustomerDeviceDelete";
    /**
     * These two texts serve as both key and value in DELIVERY_TYPE_LIST; PICKUP contains a space.
     */
    public static final String DELIVERY                                     = "Delivery";
    public static final String PICKUP                                       = "Pick Up";

    /** PROFILE UPDATE **/
    public static final String PROFILE_URL                                  = REST_URL + "RetailerHome/GetRetailerGet";
    public static final String PROFILE_UPDATE_URL                           = REST_URL + "RetailerHome/RetailerUpdate";
    public static final String SEARCH_TYPE                                  = "searchType";


    /**
     * IS_PLUS_USER below holds isPlus, which is a different key from ACCESS_IS_PLUS's
     * AccessIsPlus.
     */
    public static final String IS_FROM_REGISTRATION_SCREEN                  = "isFromRegistrationScreen";
    public static final String IS_FROM_QR_SCREEN                            = "isFromQRScreen";
    public static final String QRCODE_DATA                                  = "qrCodeData";
    public static final String IS_FROM_NOTIFICATION                         = "isFromNotification";
    public static final String IS_PLUS_USER                                 = "isPlus";
    public static final String IS_PLUS_DASHBOARD                            = "isPlusDashBoard";
    /**
     * TEMP_RETAIL on the next line holds the same tempRetailer text, so the two are one key under
     * two names.
     */
    public static final String TEMP_RETAILER                                = "tempRetailer";
    public static final String TEMP_RETAIL                                  = "tempRetailer";
    /**
     * Holds searchLocationFlag, distinct from IS_SEARCH's searchFlag.
     */
    public static final String IS_LOCATION_SEARCH                           = "searchLocationFlag";
    public static final String GET_STOCKIST_ID                              = "getstockistId";


    /** FRAGMENT State**/
    public static final String IS_FROM_CREATE_ORDER_SCREEN                  = "CreateOrder";
    public static final String IS_FROM_SEARCH_PRODUCT_SCREEN                = "SearchProduct";

    /** ADMIN URLS **/
    public static final String SERVER_MESSAGE_URL                           = REST_URL + "AdminHome/GetLoginMessage";
    public static final String PAYMENT_PLAN_REQUEST_URL                     = REST_URL + "AdminHome/PayMentPage";
    public static final String NON_PLUS_IMAGE_REQUEST_URL                   = REST_URL + "AdminHome/nonPlusImages";
    public static final String CHECK_IS_PLUS_REQUEST_URL                    = REST_URL + "AdminHome/IsPlus";
    public static final String CHECK_CUSTOMER_MOBILE_URL                    = REST_URL + "login/CustomerMobileCheck";
    public static final String FORGOT_PASSWORD                              = REST_URL + "Login/Forgetpassword";
    public static final String CUSTOMER_REGISTRATION                        = REST_URL + "Login/CustomerRegistration";
    public static final String CUSTOMER_SEND_ORDER                          = REST_URL + "Customer/RetailerProductUpload";
    public static final String UPDATE_CUSTOMER_PASSWORD_URL                 = REST_URL + "Customer/CustomerPasswordChange";
    public static final String UPDATE_CUSTOMER_PAYMENT_URL                  = REST_URL + "Customer/UpdatePaymentStatus";
    public static final String CHECK_CUSTOMER_MOBILE_OTP_SENT_URL           = REST_URL + "Customer/CustomerUserNameOTPSent";
    public static final String UPDATE_CUSTOMER_MOBILE_CHANGE_URL                        = REST_URL + "Customer/CustomerUserNameChange";
    public static final String PROFILE_DATA_BY_CUSTOMER_ID_URL                        = REST_URL + "Customer/GetCustomer";
    public static final String UPDATE_CUSTOMER_PROFILE_URL                           = REST_URL + "Customer/UpdateCustomerProfile";
    /**
     * A static page under the same base rather than an API action, so it also follows any change
     * to REST_URL.
     */
    public static final String PRIVACY_POLICY_URL                           = REST_URL + "pharmapps/privacypolicy.html";

    /** RETAILER URLS **/
    public static final String RETAILER_URL                                 = REST_URL + "RetailerHome/RegisteredRetailerSearch";
    public static final String RETAILER_OUTSTAND_URL                        = REST_URL + "RetailerHome/RetailerOutstandingDetailsGets";
    public static final String DASHBOARD_RET_URL                            = REST_URL + "RetailerHome/GetRetailerOrders";
    public static final String DASHBOARD_RT_PAGINATION_RET_URL              = REST_URL + "RetailerHome/GetStockistByTermByDist";
    public static final String OFFLINE_RETAILER_LIST                        = REST_URL + "RetailerHome/GetRetailerByDate";
    public static final String OFFLINE_PRODUCT_LIST                         = REST_URL + "StockistHome/GetProductsById";
    public static final String DASHBOARD_PAGINATION_RET_URL                 = REST_URL + "RetailerHome/GetRetailerOrdersPaging";
    public static final String DASHBOARD_PAGINATION_SM_URL                  = REST_URL + "SalesmanHome/GetSalesManOrderspaging";
    public static final String DASHBOARD_SM_URL                             = REST_URL + "SalesmanHome/GetSalesManOrders";
    public static final String GET_SALESMAN_URL                             = REST_URL + "RetailerHome/GetPreviousSupplierOrders";
    public static final String SAVE_SALESMAN_PREFERENCE                     = REST_URL + "RetailerHome/Savesalesmanpreference";

    /**
     * RES_LIST and RES_LIST1 differ only in the case of the L, so they select different entries of
     * a response object.
     */
    public static final String RES_LIST                                     = "oList";
    public static final String RES_LIST1                                     = "olist";
    public static final String RES_LIST_BANNER                                     = "oListBanner";
    /**
     * USERTYPE and USER_TYPE both hold userType and are interchangeable. USERTYPE_S holds
     * lowercase usertype and is a separate key.
     */
    public static final String USERTYPE                                     = "userType";
    public static final String USERTYPE_S                                   = "usertype";
    public static final String USER_TYPE                                    = "userType";
    public static final String USERNAME                                     = "userName";
    public static final String SALESMAN_NAME                                = "salesman";
    public static final String RETAILER_MOBILE                              = "retailerMobile";
    public static final String STATUS                                       = "status";
    public static final String FLAG                                         = "flag";
    public static final String TOTAL_AMOUNT                                 = "totalAmount";
    public static final String TOTAL_OUTSTANDING                            = "totalOutstanding";
    /**
     * Capitalized labels that act as keys in USER_TYPE_LIST and USER_TYPE_LIST_WITH_SELECT_TYPE,
     * and the only labels getUserTypeValue resolves. SALESMAN_NAME's salesman is a different text.
     */
    public static final String SALESMAN                                     = "Salesman";
    public static final String RETAILER                                     = "Retailer";
    public static final String SUBSCRIPTION_REMAINS                         = "subscriptionDays";
    public static final String SEARCH                                       = "search";
    public static final String SEARCH_KEY                                   = "searchKey";
    public static final String CUST_TYPE                                    = "custtype";
    public static final String DELIVERY_TYPE                                = "deliverytype";
    /**
     * Same value as DELIVERY_TYPE.
     */
    public static final String DELVR_TYPE                                   = "deliverytype";

    /**
     * START_POSITION and END_POSITION are capitalized: StartPosition, and Endposition with a
     * lowercase p. The _S forms are camel case, startPosition and endPosition. Use the pair whose
     * spelling matches the payload being built.
     */
    public static final String END_POSITION                                 = "Endposition";
    public static final String START_POSITION                               = "StartPosition";
    public static final String START_POSITION_S                             = "startPosition";
    public static final String END_POSITION_S                               = "endPosition";
    public static final String IS_BELL_NOTIFICATION                         = "isBellNotification";
    /**
     * Plain int constant, copied into callers at compile time like the string constants.
     */
    public static final int DEFAULT_GRID_COUNT                              = 20;

    /** STOCKIST LIST **/
    public static final String STOCKIST_URL                                 = REST_URL + "RetailerHome/GetStockistByTerm";
    public static final String STOCKIST_PRELOAD_URL                         = REST_URL + "StockistHome/GetStockistApprovedBigfield";
    public static final String PRODUCT_URL                                  = REST_URL + "RetailerHome/MobStockistProductSearch";
    /**
     * List keys stockistList and retailerList, separate from RES_LIST's oList.
     */
    public static final String STOCKIST_RES_LIST                            = "stockistList";
    public static final String RETAILER_RES_LIST                            = "retailerList";
    public static final String IS_ORDER                                     = "isOrder";
    public static final String IS_REFERENCE                                 = "isReference";
    public static final String SEARCH_PRODUCT_FROM_RETAILER                 = REST_URL + "RetailerHome/GetProductssearch";
    public static final String SEARCH_PRODUCT_FROM_CUSTOMER                 = REST_URL + "RetailerHome/GetRetailerwiseProductssearch";
    public static final String SEARCH_PRODUCT_BY_RETAILER_FROM_CUSTOMER        = REST_URL + "RetailerHome/GetRetailerProductSearchByID";
    public static final String SEARCH_PRODUCT_BY_STOCKIST_FROM_RETAILER     = REST_URL + "RetailerHome/GetNewProductSearchByStockistID";
    public static final String SEARCH_PRODUCT_BY_STOCKIST_FROM_SALESMAN     = REST_URL + "RetailerHome/GetRetailerProductSearchBySalesmanId";
    public static final String RETAILER_NAME                                = "retailername";
    public static final String RETAILER_REMARKS                             = "retailerRemarks";
    public static final String STOCKIST_NAME                                = "stockistName";
    public static final String STOCKIST_LOCATION                            = "stockistLocation";
    /**
     * STOCKIST_REMARK and STOCKIST_REMARKS on the next line both hold stockistRemarks.
     */
    public static final String STOCKIST_REMARK                              = "stockistRemarks";
    public static final String STOCKIST_REMARKS                             = "stockistRemarks";
    /**
     * CUST_ID holds custId and CUSTOMER_ID holds customerId; these are different keys despite the
     * similar names.
     */
    public static final String CUST_ID                                      = "custId";
    public static final String CUSTOMER_ID                                  = "customerId";
    public static final String CUST_NAME                                    = "cusName";
    public static final String CUST_REMARK                                  = "cusRemarks";
    public static final String RETAILERS_NAME                                    = "retailerName";
    public static final String COUNT                                        = "count";
    public static final int PRODUCT_SEND_COUNT                              = 100;
    public static final int PRODUCT_STOCK_COUNT                             = 200;

    public static final String STATE_URL                                    = REST_URL + "Common/getStates";
    public static final String DISTRICT_URL                                 = REST_URL + "Common/getCities";
    public static final String STATE_ID                                     = "stateId";
    public static final String DISTRICT_ID                                  = "districtId";


    public static final String SYS_GEN_OTP = "sysGenOTP";


    public static final String MSG = "msg";
    public static final String R_TYPE = "rtype";
    public static final String R_PNAME = "rpname";
    public static final String S_NAME = "sname";
    public static final String R_ADDRESS = "raddress";
    public static final String R_ADDRESS1 = "raddress1";
    public static final String R_ADDRESS2 = "raddress2";
    public static final String R_MOBILE = "rmobile";
    public static final String CONT_NO = "contno";
    public static final String R_EMAIL = "remail";
    public static final String S_MOBILE = "smobile";
    public static final String S_EMAIL = "semail";
    public static final String S_ADDRESS = "saddress";
    public static final String S_ADDRESS1 = "saddress1";
    public static final String S_ADDRESS2 = "saddress2";
    /**
     * STATE_NAME_S and DISTRICT_NAME_S hold lowercase statename and districtname, separate from
     * STATE_NAME's stateName.
     */
    public static final String STATE_NAME_S = "statename";
    public static final String DISTRICT_NAME_S = "districtname";
    public static final String PAY_TERMS = "payterms";
    public static final String PWD1 = "pwd1";
    public static final String E_LOCATION = "elocation";

    public static final String SM_PRODUCT_URL                               = REST_URL + "RetailerHome/StockistProductSearch";
    public static final String STOCKIST                                     = "Stockist";
    public static final String IS_EXTERNAL_RETAILER         = "isExternalRetailer";
    public static final String SAVE_EXT_RETAILER_URL                        = REST_URL + "RetailerHome/SaveExternalRetilerdetails";
    public static final String EXT_RETAILER_URL                             = REST_URL + "RetailerHome/ExternalRetailerSearch";

    public static final String CHECK_ENABLE_GPS_URL = REST_URL + "RetailerHome/NeedToEnableGPS";
    public static final String CHECK_LOGIN_EXPIRED_URL = REST_URL + "RetailerHome/SalesManIsActive";
    /** MAIN DB KEY **/
    public static final String ORDER_ID                                     = "id";
    public static final String ORDER_NO                                     = "orderNo";
    public static final String ORDER_DATE                                   = "orderDate";
    public static final String ORDER_TIME                                   = "orderTime";
    public static final String TOTAL_BALANCE                                = "TotalBalance";
    public static final String REMARKS                                      = "remarks";
    public static final String IS_REMARK                                    = "IsRemark";
    public static final String ORDER_TYPE                                   = "orderType";

    /**
     * Upper-case action words, distinct from the mixed-case progress texts below; matching on them
     * is exact.
     */
    public static final String  STATUS_SAVE                                 = "SAVE";
    public static final String  STATUS_SEND                                 = "SEND";
    public static final String  STATUS_DELETE                               = "DELETE";
    public static final String  DELIVERY_STATUS_SENT                        = "Sent";
    /**
     * The progress texts carry spaces and capitals, such as Order Completed and Out For Delivery.
     * An equals check must reproduce that text exactly, so a trimmed or recased value will not
     * match.
     */
    public static final String  STATUS_CANCELLED                            = "Cancelled";
    public static final String  STATUS_ORDER_COMPLETE                       = "Order Completed";
    public static final String  STATUS_ORDER_VIEWED                         = "Order Viewed";
    public static final String  STATUS_OUT_FOR_DELIVERY                     = "Out For Delivery";
    public static final String  STATUS_PREPARE_YOUR_ORDER                   = "Preparing Your Order";
    public static final String  STATUS_WAIT_FOR_APPROVAL                    = "Waiting For Approval";
    public static final String  STATUS_WAIT_FOR_PAYMENT                     = "Waiting For Payment";

    /** SUB DB KEY **/
    public static final String PROD_ID                                      = "prodId";
    public static final String PROD_NAME                                    = "prodName";
    public static final String PROD_COUNT                                   = "prodCount";
    /**
     * DESC_SHORT holds shotDesc and DESCRIPTION_SHORT holds shortDescription; they are separate
     * keys.
     */
    public static final String DESC_SHORT                                   = "shotDesc";
    public static final String DESCRIPTION                                  = "description";
    public static final String DESCRIPTION_SHORT                            = "shortDescription";
    public static final String QTY                                          = "qty";
    /**
     * Lowercase qoh, distinct from QOH_CAP's QOH.
     */
    public static final String QOH                                          = "qoh";
    public static final String SHOW_QTY                                     = "showQty";
    public static final String EXPIRY                                       = "expiry";
    public static final String MRP                                          = "mrp";
    public static final String GST                                          = "gst";
    public static final String FREE                                         = "free";
    public static final String RET_REFNO                                    = "retrefno";
    public static final String ST_REFNO                                     = "strefno";
    public static final String ST_ID                                        = "StID";
    public static final String FILE_EXTENSION                               = "fileextension";
    public static final String IMAGE_PATH                                   = "imgPath";
    public static final String IMAGE_URL                                    = "imageUrl";
    public static final String HSN_CODE                                     = "hsncode";
    public static final String PTR                                          = "ptr";
    public static final String SCHEME                                       = "scheme";


    /** FILES LIST **/
    public static final String IMAGES                                       = "images";
    public static final String IMAGE                                        = "image";

    public static final String  DETAIL_AS_ON_DATE                              =  "detailsAsOnDate";

    /** ORDER PROCESS **/
    public static final String SAVE_ORDER_MAIN                               = REST_URL + "RetailerHome/SaveCustomerOrderMain";
    public static final String SAVE_ORDER_SUB                                = REST_URL + "RetailerHome/SaveCustomerOrderSub";
    public static final String CUSTOMER_ORDER_PAGINATION_RET_URL             = REST_URL + "RetailerHome/GetCustomerOrdersPaging";
    public static final String CUSTOMER_ORDER_PAGINATION_CUST_URL               = REST_URL + "RetailerHome/GetCustomerOrdersForCusPaging";
    public static final String ORDER_DET_URL                                    = REST_URL + "RetailerHome/GetOrderDetails";
    public static final String CUSTOMER_ORDER_DET_URL                           = REST_URL + "RetailerHome/GetCustomerOrderDetails";
      public static final String CANCEL_ORDER                                    = REST_URL + "RetailerHome/CancelCustomerOrder";
  public static final String UPDATE_SCREEN                                    = "updateMessage";
    public static final String ACTION_CLOSE                                     = "closeAction";
    /**
     * The two notification ids differ. Android replaces a posted notification that reuses an id,
     * so distinct values let both kinds be shown at the same time.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final int NOTIFICATION_ID = 100;

    /** NOTIFICATION URLS **/
    public static final String CONTACT_INFO_URL                                 = REST_URL + "AdminHome/GetContact";
    public static final String CUSTOMER_CARE_PHONE                              = "+910000000000";
    public static final String BELL_NOTIFICATION_REQUEST_URL                    = REST_URL + "AdminHome/GetNotification";
    public static final String CHANGE_DEVICE_REQUEST_URL                        = REST_URL + "AdminHome/CustomerDeviceInsert";
    public static final String PUSH_NOTIFICATION                                = "pushNotification";
    public static final String NOTIFICATION_TYPE                                = "notificationType";
    public static final String IS_SHOW_UPDATE                                   = "isShowUpdate";
    /**
     * A camel-case key, while the four IS_PLUS_ texts after it are display labels with spaces.
     */
    public static final String IS_PLUS_SEARCH_ENABLED                           = "isSearchEnabled";
    public static final String IS_PLUS_SEARCH_PRODUCT                           = "Search Products";
    public static final String IS_PLUS_PRESCRIPTION                             = "Prescription";
    public static final String IS_PLUS_DOWNLOAD_INVOICE                             = "Invoice Download";
    public static final String IS_PLUS_PENDING_ORDERS                             = "Pending Orders";

    public static final String FROM_SCREEN                                      = "fromScreen";
    /**
     * Codes stored as strings rather than ints, so they go into JSON as the texts 1 and 3.
     */
    public static final String RETAILER_VAL                                     = "1";
    public static final String SALESMAN_VAL                                     = "3";
    /**
     * OFFER and OFFERS further down both hold offers.
     */
    public static final String OFFER                                            = "offers";
    public static final String SELECT_USER                                      = "Select User";
    public static final String SELECT_USER_VAL                                  = "";

    /**
     * The reference is final, but the JSONObject itself is mutable and shared by the whole
     * process. A put from any caller changes what getUserTypeValue and every other reader see.
     */
    public static final JSONObject USER_TYPE_LIST                               = new JSONObject();
    /**
     * Same two entries as USER_TYPE_LIST plus a Select User entry. getUserTypeValue reads only
     * USER_TYPE_LIST, so the Select User label takes its not-found path.
     */
    public static final JSONObject USER_TYPE_LIST_WITH_SELECT_TYPE              = new JSONObject();
    static {
        // Static blocks run in text order during class initialization; this one sits after both
        // table declarations, so both objects exist when it fills them.
        try {
            // Maps each label to its code: Retailer to 1 and Salesman to 3.
            USER_TYPE_LIST.put(RETAILER, RETAILER_VAL);
            USER_TYPE_LIST.put(SALESMAN, SALESMAN_VAL);
        } catch (JSONException e) {
            // On failure the stack trace is printed and initialization carries on, leaving this
            // table with only the entries put before the failure. The second try block runs on its
            // own, so a failure here does not skip the other table.
            e.printStackTrace();
        }
        try {
            USER_TYPE_LIST_WITH_SELECT_TYPE.put(SELECT_USER, SELECT_USER_VAL);
            USER_TYPE_LIST_WITH_SELECT_TYPE.put(RETAILER, RETAILER_VAL);
            USER_TYPE_LIST_WITH_SELECT_TYPE.put(SALESMAN, SALESMAN_VAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final String OFFERS                                           = "offers";
    public static final String OFFERS_URL                                       = REST_URL + "Login/offer";

    /** FILL SPINNER **/
    public static final String LABLE                                            = "lable";

    /** HEADER **/
    public static final String HEADER                                           = "header";
    /**
     * TYPE holds type and TYPE_CAP holds Type; being case-sensitive keys, they reach different
     * entries.
     */
    public static final String TYPE                                             = "type";
    public static final String TYPE_CAP                                         = "Type";
    /**
     * Each colour key ends in Color, and COLOR_CAP holds the bare capitalized Color.
     */
    public static final String COMPANY_COLOR                                    = "companyColor";
    public static final String DISTRICT_COLOR                                   = "distColor";
    public static final String GENERIC_COLOR                                    = "genericColor";
    public static final String PRODUCT_COLOR                                    = "productColor";
    public static final String STATUS_COLOR                                     = "statusColor";
    public static final String COLOR_CAP                                        = "Color";


    /**
     * QOH_CAP and QUANTITY_CAP are capitalized texts, separate from the lowercase qoh and qty
     * keys.
     */
    public static final String QOH_CAP                                          = "QOH";
    public static final String QUANTITY_CAP                                     = "Quantity";
    public static final String IS_SEARCH                                        = "searchFlag";

    /** PAYMENT DETAILS **/
    public static final String PAYMENT_STATUS                                   = "paymentStatus";
    public static final String RESPONSE_TEXT                                    = "responseText";
    public static final String PAYMENT_SAVE_REQUEST_URL                         = REST_URL + "RetailerHome/GetPaymentDetails";
    /**
     * The rupee sign with one space on each side, so placing it between a label and an amount
     * needs no extra spacing.
     */
    public static final String RUPEE                                            = " \u20b9 ";

/** ORDER STATUS **/
public static enum ORDER_STATUS {SENT, VIEWED, DISPATCHED, CANCEL, ON_HOLD};
    /**
     * BODY and TITLE hold lowercase body and title.
     */
    public static final String BODY                                   = "body";
    /**
     * Two distinct int codes, 1 and 2, so a check against one never matches the other.
     */
    public static final int NOT_TYPE_VIEW_ORDER                       = 1;
    public static final int NOT_TYPE_VIEW_OFFER                       = 2;
    public static final String TITLE = "title";

    /** PAYMENT MODE **/
    public static final String CREDIT = "Credit";
    public static final String CASH = "Cash";
    public static final String CHEQUE = "Cheque";
    /**
     * Each mode is put with itself as both key and value, so a key lookup returns the same text;
     * for example, Cash maps to Cash.
     */
    public static final JSONObject PAYMENT_MODE_LIST                            = new JSONObject();
    static {
        try {
            PAYMENT_MODE_LIST.put(CREDIT, CREDIT);
            PAYMENT_MODE_LIST.put(CHEQUE, CHEQUE);
            PAYMENT_MODE_LIST.put(CASH, CASH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** DELIVERY TYPE **/
    public static final JSONObject DELIVERY_TYPE_LIST                           = new JSONObject();
    static {
        try {
            // Same pattern as PAYMENT_MODE_LIST: Delivery and Pick Up each map to themselves.
            DELIVERY_TYPE_LIST.put(DELIVERY, DELIVERY);
            DELIVERY_TYPE_LIST.put(PICKUP, PICKUP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** CHANGE PASSWORD **/
    public static final String CHANGE_PASSWORD           = REST_URL + "RetailerHome/UserPasswordChange";
    /**
     * Lowercase keys curpassword and retypepassword, separate from PASSWORD's password.
     */
    public static final String CUR_PASSWORD           = "curpassword";
    public static final String RETYPE_PASSWORD           = "retypepassword";

    /** RETAILER DETAILS **/
    public static final String DETAIL_SEARCH           = "detailSearch";

    /**
     * Standard HTTP header names and the JSON media type, spelled as the HTTP standard gives them.
     */
    public static final String AUTHORIZATION           = "Authorization";
    public static final String CONTENT_TYPE           = "Content-Type";
    public static final String APPLICATION_JSON           = "application/json";

    public static final String RETAILER_DETAILS_BY_ID           = REST_URL + "RetailerHome/GetRetailerdataById";
    /**
     * Both lowercase, fromdate and todate.
     */
    public static final String FROM_DATE           = "fromdate";
    public static final String TO_DATE           = "todate";

    public static final String LATITUDE           = "latitude";
    public static final String LONGITUDE           = "longitude";
    public static final String LOCATION_SEARCH_URL           = REST_URL + "RetailerHome/GetRetailerByLocation";
    /**
     * 45623 fits in 16 bits. If it is passed as an activity request code through a
     * FragmentActivity, higher bits are rejected there, so a replacement value should stay below
     * 65536.
     */
    public static final int UPI_PAYMENT_REQUEST_CODE           = 45623;

    public static final String TOKEN           = "token";
    public static final String FROM_OFFLINE           = "fromOffline";
    public static final String ALL_DISTRICT           = "allDistrict";
    public static final String DISTRICT           = "district";
    public static final String STATE           = "state";
    public static final String DISCLAIMER           = "disclaimer";
    public static final String DISCLAIMER_TEXT           = "disclaimerText";
    public static final String HEADER_TEXT           = "headerText";
    public static final String PLAN_NAME           = "planName";
    public static final String DIR                                       = "DIR";
    public static final String SMN                                       = "SMN";
    public static final String DUE_DAYS                                       = "DueDays";
    public static final String OUTSTANDING_DAYS                                       = "outstandingDays";
    public static final String INVOICE_FLAG                                       = "invoice_flag";
    public static final String TOPIC_GLOBAL                                       = "global";
    public static final String INVOICE_PATH                                       = "path";
    /**
     * Holds the text 1, the same as RETAILER_VAL. The two are separate constants, and changing one
     * does not change the other.
     */
    public static final String IS_INVOICE                                       = "1";
    public static final String INVOICE_AMOUNT                                       = "InvoiceAmount";
    public static final String INVOICE_NO                                       = "invoiceNo";
    public static final String INVOICE_DATE                                       = "invoiceDate";
    public static final String MAIN_AMOUNT                                       = "mainAmount";

    /**
     * O_MODEL and O_MODEL1 differ only in the case of the first letter, OModel versus oModel.
     */
    public static final String O_MAIN                                       = "OMain";
    public static final String O_MODEL                                       = "OModel";
    public static final String O_MODEL1                                       = "oModel";

    private static final String DESTINATION_PATH                              = "com.ixlaren.marginfreemedicines";

    /** Rounds to two decimals (half-even); returns zero if the amount can't be rounded. */
    public static BigDecimal roundAmount(BigDecimal amount) {
        // The fallback has scale 0, so on failure the result prints as 0 rather than 0.00.
        // compareTo treats it as equal to 0.00, but equals does not, because BigDecimal equals
        // also compares scale.
        BigDecimal rounded = new BigDecimal(0);
        try {
            // HALF_EVEN sends an exact tie to the even neighbour: 2.345 becomes 2.34 and 2.355
            // becomes 2.36, while 2.3451 becomes 2.35 and 5 is padded to 5.00. A null amount
            // throws a NullPointerException here, which the catch turns into the zero result.
            rounded = amount.setScale(2, RoundingMode.HALF_EVEN);
        } catch (Exception e) {
            // Uses the same log tag as roundStrAmount, so failures from both appear under one tag.
            Log.e("Data Saving error : ", "" + e);
        }
        return rounded;
    }

    /** Parses and rounds to two decimals (half-even); returns zero if the text isn't a number. */
    public static BigDecimal roundStrAmount(String amount) {
        // Same scale-0 zero fallback as roundAmount, with the same equals-versus-compareTo
        // difference.
        BigDecimal decimal = new BigDecimal(0);
        try {
            // BigDecimal's string constructor accepts an optional sign, digits, a decimal point
            // and an exponent such as 1e3. It rejects surrounding spaces, grouping commas and the
            // empty string with a NumberFormatException, and null throws a NullPointerException;
            // the catch handles both.
            decimal = new BigDecimal(amount);
            // For example, 12.345 becomes 12.34, 12.355 becomes 12.36, 7 becomes 7.00 and 1e3
            // becomes 1000.00.
            decimal = decimal.setScale(2, RoundingMode.HALF_EVEN);
        } catch (Exception e) {
            // Resets the result so the caller gets zero for any rejected input, such as 1,234 or
            // abc, after the error is logged.
            decimal = new BigDecimal(0);
            Log.e("Data Saving error : ", "" + e);
        }
        return decimal;
    }

    /** Returns the user type code for the given label, or an empty string if unknown. */
    public static String getUserTypeValue(String userType) {
        // The lookup uses USER_TYPE_LIST only and is case-sensitive. Retailer gives 1 and Salesman
        // gives 3, while retailer or Select User are missing keys, so getString throws and the
        // catch supplies the empty-string result.
        String value;
        try {
            // getString would coerce a non-string value to text, but every value the static block
            // puts into this table is already a string.
            value = USER_TYPE_LIST.getString(userType);
        } catch (JSONException e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /** Queues a download of the given uri into the public Downloads folder. */
    public static void downloadManger(Activity activity, Uri uri, String title) {
        // Looked up from the activity on each call; nothing is cached between calls.
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The title and the fixed Downloading description appear in the system notification for
        // this transfer.
        request.setTitle(title);
        request.setDescription("Downloading");
        // Keeps the notification shown while the file downloads and after it finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Hides the entry from the system Downloads app listing, even though the file goes into
        // the public Downloads folder.
        request.setVisibleInDownloadsUi(false);
        // The two flags are OR-ed into one bit mask, allowing the transfer over either mobile data
        // or Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // The saved file name is the uri's last path segment, so a uri ending in /files/inv42.pdf
        // saves as inv42.pdf in Downloads. Two uris with the same last segment target the same
        // file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        // enqueue returns at once with a download id that is not kept here. The transfer continues
        // in the system service, and nothing in this class can later query or cancel it.
        downloadManager.enqueue(request);
    }

}
