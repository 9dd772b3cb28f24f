/*
 * Integer identifiers for dialog actions, passed back to onOk and onCancel so that one listener
 * can tell which dialog was answered. NO_ACTION_ID (-1) stands for no action, and the other
 * identifiers run from 1 to 26 without repeats.
 */
package by.teltavik.gandlyarok;

public interface IDialogAction {
	int NO_ACTION_ID = -1;
	int REACTIVATE_APP = 1;
	int LIMIT_ATTEMPTS_SMS_CODE = 2;
	int TEMPLATE_TRANSACTION = 3;
	int REVERSAL_TRANSACTION = 4;

	int DELETE_USER = 5;
	int CHANGE_TRANSACTION_FILTER = 6;
	int TRANSACTION_DETAILS = 7;
	int CHANGE_SETTINGS = 8;
	int SOCKET_ERROR = 9;
	int TRANSACTION_ERROR = 10;
	int UPDATE_EMV = 11;
	int RESET_POS_ADDRESS = 12;
	int DEFAULT_SETTINGS = 13;
	int MPOS_TRANSACTION_FAIL = 14;
	int MPOS_CONNECT_FAIL = 15;
	int TRANSACTION_VIP_OK = 16;
	int INCORRECT_DATA = 17;
	int MPOS_MESSAGE = 18;
    int READ_IC_ERROR = 19;
    int TAXI_ERROR = 20;
    int CERTIFICATE_RENEWAL = 21;
    int UPDATE_POS_SCRIPT = 22;
    int UPDATE_POS_SCRIPT_FINISH = 23;
    int UPDATE_FIRMWARE = 24;
    int UPDATE_FIRMWARE_FINISH = 25;
    int REASTART_APP = 26;
}
