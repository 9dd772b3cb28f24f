/*
 * Sends the host's decision to the reader as step 2 of DebitForPurchase and reports the result to
 * the listener. confirm must be called with a ConfirmEnviroment before run, because transfer reads
 * env. run fixes the timeout at 30 seconds and turns any exception into onFail plus an
 * error_card_processing message. The card data in env must be a Vi218CardData, or the cast for the
 * plain mode throws.
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.DebitForPurchase;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218CardData;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218ICData;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.CardData;
import by.teltavik.transfer.mpos.ConfirmEnviroment;
import by.teltavik.transfer.mpos.IICData;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

public class ConfirmController extends Controller
{
	private ConfirmEnviroment env;
	public ConfirmController(ITransferController transferController, IPOSListener listener)
	{
		super(transferController, listener);
	}
	@Override
	public void run()
	{
		try
		{
			long timeout = 30 * 1000;
			transfer(timeout);
		}
		catch (InterruptedException e)
		{
			L.e(e);
			L.d("Controller was stopped");
			listener.onFail(e.getMessage(), true);
			listener.onMessage("error_card_processing", true);
		}
		catch (Exception e)
		{
			L.e(e);
			listener.onFail(e.getMessage(), true);
			listener.onMessage("error_card_processing", true);
		}
	}
	@Override
	protected void transfer(long timeout) throws Exception
	{
		CardData cd = env.getCd();
		L.w("DEV - ConfirmController transfer");
		// An approved result sends "00" followed by the issuer response hex; a declined one sends
		// "01".
		String code = env.isApproved() ? ("00" + env.getUnparsedIssuerResponse()) : "01";
		byte plainMode = ((Vi218CardData)cd).getPlainMode();
		
		byte[] bytes = execute(new DebitForPurchase(plainMode, 2, B.hexToBytes(code)), timeout, "step3");
		if(cd instanceof Vi218ICData)
		{
			// The first reply byte is the reader's status; only the bytes after it go to the chip
			// card data's confirm.
			if(bytes.length>1)
			{
				byte[] data = new byte[bytes.length-1];
				System.arraycopy(bytes, 1, data, 0, data.length);
				((Vi218ICData)cd).confirm(data);
			}
			else
			{
				L.e("Error data length. "  + L.trace());
			}
		}
		else 
		{
			L.e("Error card data type. "  + L.trace());
		}
		// For a contact chip card, an approval with a non-zero reader status is reported as a card
		// decline. Contactless and non-chip cards are always confirmed.
		if(cd instanceof IICData && !((IICData)cd).isContactless())
		{
			if(env.isApproved()&&bytes[0]!=0)
			{
				listener.onFail("Card declined transaction", true);
				listener.onMessage("error_card_confirm", true);
			}
			else
			{				
				listener.onConfirm();
			}
		}
		else
		{
			listener.onConfirm();
		}
	}
	
	public synchronized void confirm(ConfirmEnviroment env)
	{
		this.env = env;
	}
	
}
