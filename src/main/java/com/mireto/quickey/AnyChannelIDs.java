/*
 * Integer result codes and string keys shared across the channel layer. Each result group follows
 * one pattern: SUCCESS is a base value, FAILED and CANNCEL are base + 1 and base + 2, and ERROR is
 * the negated base. For example, login uses 10000, 10001, 10002 and -10000. Pay starts at 10010
 * and adds UNKNOWNRESULT at 10013.
 */
package com.mireto.quickey;

/**
 * 常量
 */
public interface AnyChannelIDs {
    public interface PlatformID {
        int ND = 0;
    }

    public interface LoginResultID {
        int ERROR = -10000;
        int SUCCESS = 10000;
        int FAILED = 10001;
        int CANNCEL = 10002;
    }

    public interface PayResultID {
        int ERROR = -10010;
        int SUCCESS = 10010;
        int FAILED = 10011;
        int CANNCEL = 10012;
        int UNKNOWNRESULT = 10013;
    }

    /**
     * HTTPOK and HTTPERROR are status values; the strings are field names for requests and
     * responses. VERSION, DATA, SIGN, ISVIP, PACKAGECHECK and LIFETIME hold the same text that
     * KeyCheckThread writes as literals.
     */
    public interface HttpProtocol {
        public static final int HTTPOK = 0;
        public static final int HTTPERROR = -1;

        String CODE = "code";
        String DATA = "data";
        String TOKEN = "token";
        /**
         * CHANNELID, DEVICEID and ID all map to "id", so setting one of them in a JSON object
         * overwrites any other already set there.
         */
        String CHANNELID = "id";
        String DEVICEID = "id";
        String SYS = "sys";
        String MOD = "mod";
        String CPU = "cpu";
        String RAM = "ram";
        String MFR = "mfr";
        String MODEL = "model";
        String OS = "os";
        String OSVERSION = "osversion";
        String SCREEN = "screen";
        String OPENGL = "	opengl";

        String ID = "id";
        String PID = "pid";
        String KEY = "key";
        String CHANNEL = "channel";
        String DEVICE = "device";
        String SIGN = "sign";
        String APP = "app";
        String VER = "ver";
        String EXT = "ext";

        String STATUS = "status";
        String MSG = "msg";
        String ISVIP = "isvip";
        String PACKAGECHECK = "packagecheck";
        String LIFETIME = "lifetime";

        String ORDERID = "order";
        String USERID = "uid";
        String SERVERID = "server";
        String NOTIFYURL = "paycallback";
        String Pcustom = "Pcustom";
        String ProductVersion = "ProductVersion";
        String PakgeName = "PakgeName";

        String SUBMIT_TIME = "submit_time";
        String Description = "description";

        String VERSION = "v";
        String AVATAR = "avatar";
        String EMAIL = "email";
        String USERNAME = "username";
        String NICKNAME = "nickname";
        String SESSION = "session";
        String CUSTOM = "custom";
        String PACKAGE = "package";
        String APPVERSION = "version";
    }

    /**
     * Keys naming payment-order fields such as merchant, request, product, amount and currency.
     */
    public interface Mysing {
        String APP_ID = "applicationID";
        String CPID = "merchantId";
        String REQUEST_ID = "requestId";
        String PRODUCT_NAME = "productName";
        String PRODUCT_DESC = "productDesc";
        String COUNTRY = "country";
        String CURRENCY = "currency";
        String AMOUNT = "amount";
        String SDKCHANNEL = "sdkChannel";
        String SERVICECATALOG = "servicecatalog";
        String URLVER = "urlver";
        String MERCHANTNAME = "merchantname";
    }
}
