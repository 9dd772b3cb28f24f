/*
 * String keys for configuration parameters: serial number, host and port, seller name and info,
 * phone and SMS allowances, start and stop hours, amount limits, feature switches, and device
 * permissions and type. Each key's value equals its constant's name.
 */
package by.teltavik.gandlyarok.model;

public interface ParamNames {

    String SERIAL_NUMBER = "SERIAL_NUMBER";

    String HOST = "HOST";
    String PORT = "PORT";

    String SELLER_NAME = "SELLER_NAME";
    String SELLER_INFO = "SELLER_INFO";

    String ALLOW_NO_PHONE = "ALLOW_NO_PHONE";
    String ALLOW_NO_SMS = "ALLOW_NO_SMS";

    String START_HOURS = "START_HOURS";
    String STOP_HOURS = "STOP_HOURS";

    String DEFAULT_AMOUNT = "DEFAULT_AMOUNT";
    String MIN_TRN_AMOUNT = "MIN_TRN_AMOUNT";
    String MAX_TRN_AMOUNT = "MAX_TRN_AMOUNT";
    String DAY_TRN_LIMIT = "DAY_TRN_LIMIT";
    String RETURN_ENABLED = "RETURN_ENABLED";
    String EMAIL_ENABLED = "EMAIL_ENABLED";
    String DEVICE_PERMISSIONS = "DEVICE_PERMISSIONS";

    String DEVICE_TYPE = "DEVICE_TYPE";

}
