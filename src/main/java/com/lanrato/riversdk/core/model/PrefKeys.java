/*
 * Defines string constants that name persisted entries, and the class has no behaviour beyond
 * these values. Each field is a compile-time constant, so Java copies its text into every class
 * that reads it. Changing a value therefore means recompiling all callers, and entries already
 * saved under the old text can no longer be found.
 */
package com.lanrato.riversdk.core.model;

/**
 * Keys used in the storage of the Android shared preferences.
 */
public class PrefKeys {
 /**
  * Stored data is matched against these values character for character, so a released value must
  * stay unchanged even where it reads differently from its field name.
  */
 public static final String APPS = "PREF_APPS";


 public static final String PRODUCTID = "PREF_PRODUCTID";
 public static final String ORDERID = "PREF_ORDERID";
 public static final String REMARK = "PREF_REMARK";
 public static final String PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
 /**
  * The stored text reads THRIDPAYMENT while the field reads THIRDPAYMENT. Callers should refer to
  * the field and leave the text as it is, so values written earlier are still found.
  */
 public static final String THIRDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";


 public static final String UPGRADE_BILL = "PREF_UPGRADE_BILL";
 public static final String FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
 /**
  * The value spells REWEARD while the field spells REWARD; lookups depend only on the value.
  */
 public static final String IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
 public static final String IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
 /**
  * Unlike its neighbours, this value starts with PRE_ rather than PREF_. Any code that selects
  * entries by the PREF_ prefix would not match it.
  */
 public static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";
 public static final String APP_LOCALE = "PREF_APP_LOCALE";
 public static final String APPLANGUAGE = "PREF_APPLANGUAGE";
 public static final String FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
 public static final String DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
 public static final String DEEPLINK_URL = "PREF_DEEPLINK_URL";

 public static final String THRID_PLATFORM = "PREF_THRID_PLATFORM";

 public static final String LOG_STATUS = "PREF_LOG_STATUS";

 public static final String FCM_TOKEN = "PREF_FCM_TOKEN";
 public static final String LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
 public static final String LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
 public static final String NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
 public static final String CONDITION_EVENT = "PREF_CONDITION_EVENT";


 public static final String RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
 public static final String RESOURCE_LIST = "PREF_RESOURCE_LIST";
 public static final String HTML_LIST = "PREF_HTML_LIST";

 public static final String SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";


 /**
  * USER_ID and FIRST_USER_ID are separate entries, as are LOGIN_ACCOUNT and FIRST_LOGIN_ACCOUNT.
  * Writing the current user's entry therefore leaves the first-user entry untouched.
  */
 public static final String USER_ID = "PREF_USERID";
 public static final String REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
 public static final String FIRST_USER_ID = "PREF_FIRST_USERID";
 public static final String REVIEW_CONFIG = "PREF_REVIEW_CONFIG";
 public static final String FIRST_LOGIN_ACCOUNT = "PREF_FIRST_LOGINACCOUNT";

 public static final String UPLOAD_ID = "PREF_UPLOAD_ID";
 public static final String LOGIN_ACCOUNT = "PREF_LOGINACCOUNT";
 public static final String UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
 public static final String USERNAME = "PREF_USERNAME";
 public static final String UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";

 public static final String PWD = "PREF_PWD";
 public static final String FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";
 public static final String IS_BIND = "PREF_ISBIND";

 public static final String LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
 public static final String CUR_USER_TYPE = "PREF_CUR_USERTYPE";
 public static final String HIDE_DAYS = "PREF_HIDE_DAYS";
 public static final String USER_TYPE = "PREF_USERTYPE";
 public static final String WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
 public static final String BINDING_USER = "PREF_BINDINGUSER";


 public static final String CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";
 public static final String AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
 public static final String LOGON_STATUS = "PREF_LOGON_STATUS";
 public static final String ACCOUNTS = "PREF_ACCOUNTS";
 public static final String LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
 public static final String GAME_TOKEN = "PREF_GAME_TOKEN";
 public static final String AUTH_LOGIN = "PREF_AUTH_LOGIN";
 public static final String AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";

 public static final String LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
 public static final String SERVER_CODE = "PREF_SERVER_CODE";
 public static final String ROLE_ID = "PREF_ROLE_ID";
 public static final String ROLE_NAME = "PREF_ROLE_NAME";
 public static final String ROLE_LEVEL = "PREF_ROLE_LEVEL";

 public static final String GPID = "PREF_GPID";
 public static final String CUSTOM_USERID = "PREF_CUSTOM_USERID";

 /**
  * CP_ORDERID and ORDERID name different entries, and neither value is derived from the other.
  */
 public static final String CP_ORDERID = "PREF_CP_ORDERID";

}
