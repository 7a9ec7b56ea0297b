/*
 * Gathers the SDK's shared constants: integer result codes for init, login and payment outcomes,
 * and string keys and names used for stored user data and log tags. The last three keys are
 * derived at class initialization from the account channel ids rather than written out as
 * literals.
 */
package com.talrevik.constant;

public class SDKConstant {
    //错误状态码
    public static final int RC_PLATFORM_NO_ERROR = 0;
    public static final int RC_PLATFORM_INIT_FAIL = 1;
    public static final int RC_PLATFORM_LOGIN_CANCEL = 2;
    public static final int RC_PLATFORM_LOGIN_FAIL = 3;
    public static final int RC_PLATFORM_PAYMENT_FAIL = 4;
    public static final int RC_PLATFORM_PAYMENT_CANCEL = 5;
    public static final int RC_PLATFORM_PAYMENT_NETWORKERROR = 6;


    /**
     * Key strings; their exact text matters wherever values were already stored under them, so
     * renaming one loses access to existing entries.
     */
    public static final String TAG="RCSDK";
    public static final String kGuestLogin = "guestLogin";
    public static final String kLoginType = "loginType";
    public static final String kStatus = "status";
    public static final String kUuid = "Uuid";
    public static final String kToken = "Token";

    public static final String kFormalBind = "FormalBind";
    public static final String kEmail = "email";
    public static final String kPassword = "Password";
    public static final String kLastUid = "LastUid";
    public static final String kLastLoginName = "LastLoginName";
    public static final String kSdkVersion = "sdkVersion";
    public static final String SALT = "YOUR_SALT_HERE";
    public static final String kThirdNum = "thirdNum";
    public static final String kThirdInfoPrefix = "third_";
    public static final String FROM_ASSITIVE = "fromeAssitive";
    public static final String RC_SDK_DEVICE_IDFA = "rcidfa";
    public static final String RC_SDK_USER_DATA_USERLIST = "sdkUserList";
    public static final String RC_SDK_USER_DATA_CUR_USER = "sdkCurUser";

    /**
     * Not compile-time constants: each is computed when this class initializes, and calling
     * getChannelId triggers SDKChannelEnum's static initializer first. For example, FACEBOOK gives
     * "loginType" + "100000" = "loginType100000".
     */
    public static final String kLoginTypefb = kLoginType +
            SDKChannelEnum.getChannelId(SDKChannelEnum.AccountChannel.FACEBOOK);
    public static final String kLoginTypegp = kLoginType +
            SDKChannelEnum.getChannelId(SDKChannelEnum.AccountChannel.GOOGLE);
    public static final String kLoginTypetw = kLoginType +
            SDKChannelEnum.getChannelId(SDKChannelEnum.AccountChannel.TWITTER);

}
