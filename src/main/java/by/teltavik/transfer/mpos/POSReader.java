/*
 * Abstract card reader built on Device that adds one operation per environment type: info, config,
 * pay, confirm, print and key.
 */
package by.teltavik.transfer.mpos;

import by.teltavik.transfer.ITransferController;

/**
 * Это POS-reader: класс базового типа устройств чтения платежных карт.
 */
public abstract class POSReader extends Device {
	
	/**
	 * Hides Device.listener with the same object typed as IPOSListener, so subclasses reach POS
	 * callbacks while inherited code uses the base field.
	 */
	protected IPOSListener listener = null;

	public POSReader(ITransferController controller, IPOSListener posListener) {
		super(controller, posListener);
		this.listener = posListener;
	}
	
	public abstract void info();
	
	public abstract void config(ConfigEnviroment config);
	
	public abstract void pay(PayEnviroment payEnv);

	public abstract void confirm(ConfirmEnviroment confirmEnv);
	
	public abstract void print(PrintEnviroment printEnv);
	
	public abstract void key(KeyEnviroment keyEnv);
	

}
