package by.teltavik.transfer.mpos;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Adds the payment-flow callbacks. A POSReader passes the same object to Device as its plain
 * device listener.
 */
public interface IPOSListener extends IDeviceListener {

	
    void onProgress(boolean initProgress, float ratio);

	void onStartTimer(int startMessage, String endMessage);
	void onCancelTimer();
	
	void onFail(String error, boolean show);
	
	void onCardData(CardData cd);
	
	@Deprecated
	void onICError(AtomicInteger privilege);
	
	/**
	 * Вызывается когда прошла транзакция.
	 * @param isSuccess - признак успешности транзакции.
	 */
	void onPrint(boolean isSuccess);
	
	void onRemoveCard();
	
	void onInfo(DeviceInfo info);

	void onConfig(String hexData);

	void onKey();
	
	/**
	 * onConfirm - показывает, что транзакция проведена или не проведена.
	 */
	void onConfirm();
	
	void onSingleCommand();
	
	void onControl();

	void onFirmwareRezult(String rezult);
	
}
