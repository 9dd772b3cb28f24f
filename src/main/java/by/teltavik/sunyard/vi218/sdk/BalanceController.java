/*
 * Runs a card read with PIN entry on the reader. init sets a zero amount and a card-wait timeout,
 * and transfer builds a DebitForPurchase payload from them, then loops over an Attempt until it
 * reports no more tries. Each try runs a listener timer around the request; a reply whose first
 * byte is zero is parsed as track data, a PIN is requested, and the card data goes to
 * attempt.success, while other replies go to attempt.fatalFail. init must run first, because
 * transfer reads the amount and timeout it sets.
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.DebitForPurchase;
import by.teltavik.sunyard.vi218.sdk.api.GetPIN;
import by.teltavik.sunyard.vi218.sdk.api.model.Attempt;
import by.teltavik.sunyard.vi218.sdk.api.model.SwipeException;
import by.teltavik.sunyard.vi218.sdk.api.model.Vi218SwipeData;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.PayEnviroment;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class BalanceController extends Controller
{
	private String amount;
	private int waitCardTimeOut;
	private AtomicInteger userAllowContinue;

	public BalanceController(ITransferController transferController, IPOSListener listener)
	{
		super(transferController, listener);
		waitCardTimeOut = -1;
		userAllowContinue = new AtomicInteger(0);
	}

	@Override
	protected void transfer(long timeout) throws Exception
	{
		// The card-wait seconds as two uppercase hex digits, e.g. 30 becomes "1E"; init keeps the
		// value in 1..255, so it always fits two digits.
		String wtmo = String.format("%02x", waitCardTimeOut).toUpperCase();
		L.d("transaction ammount = " + amount);
		String date = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
		// Payload hex: timeout, 12-digit amount, yyMMddHHmmss timestamp, then six zero digits.
		String payloadStr = wtmo + amount + date + "000000";
		// The caller's timeout is replaced by the card-wait seconds in milliseconds, e.g. 30 gives
		// 30000.
		timeout = waitCardTimeOut * 1000;
		Attempt attempt = new Attempt(false, false);
		while (attempt.hasNext())
		{
			L.d(attempt.toString());
			byte mode = attempt.getEncryptedMode();
			byte[] bytes;
			try
			{
				listener.onStartTimer(waitCardTimeOut, "mpos_wait_card");
				bytes = execute(new DebitForPurchase(mode, 0, B.hexToBytes(payloadStr)), timeout, "step1");
			}
			catch (SwipeException e)
			{
				listener.onCancelTimer();
				// A SwipeException counts as a swipe on the Attempt, and the loop retries with the
				// mode it then reports.
				attempt.swipe();
				continue;
			}
			listener.onCancelTimer();
			if (bytes != null)
			{
				// Only a zero leading byte is treated as swipe track data.
				if (bytes[0] == 0)
				{
					attempt.swipe();
					Vi218SwipeData cardData = new Vi218SwipeData(mode, attempt.isFallBack());
					cardData.parseTracks(bytes);
					byte[] pin = null;
					try
					{
						listener.onStartTimer(waitCardTimeOut, "mpos_wait_pin");
						pin = execute(new GetPIN(true), timeout, "get PIN for swipe");
					}
					catch (Exception e)
					{
						// A PIN failure is only logged; pin stays null, and the null check below
						// ends the transaction.
						L.e(e);
					}
					listener.onCancelTimer();
					if (pin != null)
					{
						cardData.setPin(pin);
						attempt.success(cardData, listener);
					}
					else
					{
						attempt.fatalFail("Incorrect PIN (is null)", listener);
						return;
					}
				}
				else 
				{
					attempt.fatalFail("unknown type of card", listener);
				}
			}
			else
			{
				attempt.fatalFail("data is null", listener);
			}
		}
	}

	
	@Override
	public synchronized void init(PayEnviroment env)
	{
		// Twelve ASCII '0' characters, so the request always carries a zero amount.
		byte[] tmp = new byte[12];
		Arrays.fill(tmp, (byte) 0x30);
		amount = new String(tmp);
		if (env.getType() != null)
		{
			waitCardTimeOut = env.getWaitCardTimeOut();
			// Timeouts outside 1..255 seconds are logged and replaced by 30 seconds.
			if (waitCardTimeOut <= 0 || waitCardTimeOut > 255)
			{
				L.e("Try to set incorrect card waiting time out = " + waitCardTimeOut + " sec");
				waitCardTimeOut = 30;
			}
		}
		else
		{
			throw new IllegalArgumentException("Incorrect type (is null)");
		}
	}



}
