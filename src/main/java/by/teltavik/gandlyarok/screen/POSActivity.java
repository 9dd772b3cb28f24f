/*
 * Hosts a card payment session: it turns the launching intent into a transaction action, shows the
 * matching step fragment in the container, and routes the server's MCA responses back to those
 * fragments. An external caller may pass payment extras, which getError validates and turns into a
 * PayAction kept in extAction; that action is preferred over the one built from the intent.
 * Responses drive the flow from authorization through confirmation or signature to the receipt, or
 * run a key injection round stored on the selected user. Taxi users get a second fragment that
 * takes over confirm, result and cancel. Leaving restarts this activity with FINISH, and that
 * instance forwards to the home screen.
 */
package by.teltavik.gandlyarok.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.ICancelAction;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.domain.enums.OperationInfo;
import by.teltavik.gandlyarok.fragments.PayCheckFragment;
import by.teltavik.gandlyarok.fragments.PayInfoFragment;
import by.teltavik.gandlyarok.fragments.PayPOSFragment;
import by.teltavik.gandlyarok.fragments.PaySignFragment;
import by.teltavik.gandlyarok.fragments.TaxiFragment;
import by.teltavik.gandlyarok.fragments.TaxiMessageFragment;
import by.teltavik.gandlyarok.model.ConfigAction;
import by.teltavik.gandlyarok.model.DeepLinkAction;
import by.teltavik.gandlyarok.model.PayAction;
import by.teltavik.gandlyarok.model.RefundAction;
import by.teltavik.gandlyarok.model.ReversalAction;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.model.TransactionActionFactory;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.model.events.AppEnentType;
import by.teltavik.gandlyarok.model.events.AppEvent;
import by.teltavik.gandlyarok.net.api.ConfirmType;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.SocketManager;
import by.teltavik.gandlyarok.net.api.WaitKey;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.McaAuthRs;
import by.teltavik.gandlyarok.net.api.model.McaCancelRs;
import by.teltavik.gandlyarok.net.api.model.McaClientSignRs;
import by.teltavik.gandlyarok.net.api.model.McaConfirmRq;
import by.teltavik.gandlyarok.net.api.model.McaConfirmRs;
import by.teltavik.gandlyarok.net.api.model.McaInjectDevRs;
import by.teltavik.gandlyarok.net.api.model.McaInjectInfRs;
import by.teltavik.gandlyarok.net.api.model.McaSvcRs;
import by.teltavik.gandlyarok.net.api.model.McaTrnRs;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.gandlyarok.screen.home.NewHomeActivity;
import by.teltavik.gandlyarok.screen.start.StartActivity;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.transfer.TransferService;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.utils.L;

import com.google.gson.Gson;

import java.util.Date;

public class POSActivity extends BaseActivity implements ICancelAction {
	/**
	 * Stores the action as JSON under its own type as key; onCreate and onResponse later hand this
	 * same intent to TransactionActionFactory.instance.
	 */
	public static Intent newIntent(Context packageContext, TransactionAction transaction) {
		Intent intent = new Intent(packageContext, POSActivity.class);
		intent.putExtra(transaction.getType(), TransactionAction.toJson(transaction));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		return intent;
	}
	
	/**
	 * A non-null URL makes onCreate pick PayPOSFragment and makes showCheck build the receipt with
	 * that URL. The flag makes errors go back to the caller through returnResultInAppIfNeed.
	 */
	public static Intent newIntentWithUrl(Context packageContext, boolean sendInAppResult, TransactionAction transaction, String approveURL) {
		Intent intent = new Intent(packageContext, POSActivity.class);
		intent.putExtra(transaction.getType(), TransactionAction.toJson(transaction));
		intent.putExtra(CALLBACK_URL, approveURL);
		intent.putExtra(IS_RETURN_DATA_IN_APP, sendInAppResult);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		return intent;
	}

	static final String CALLBACK_URL = "CALLBACK_URL";
	static final String IS_RETURN_DATA_IN_APP = "IS_RETURN_DATA_IN_APP";

	/**
	 * getError treats the intent as an external payment only when its PAY_AUTHORIZE extra equals
	 * this value; otherwise the PAY_* extras are ignored.
	 */
	final static String EXT_AUTHORIZE = "external.pay";
	
	final static String PAY_AUTHORIZE = "pay.authorize";
	final static String PAY_PASSWORD = "pay.password";
	final static String PAY_AMOUNT = "pay.amount";
	final static String PAY_PURPOSE = "pay.purpose";
	final static String PAY_PHONE = "pay.phone";
	
	/**
	 * Key of the error text returned to the caller with result code 111 when getError rejects an
	 * external payment.
	 */
	final static String PAY_ERROR_DESCRIPTION = "pay.error.description";

	/**
	 * Set only by getError for a validated external payment, or by onCreate for a DeepLinkAction.
	 * When non-null it wins over the action built from the intent, both for the first fragment's
	 * arguments and in onResponse.
	 */
	private TransactionAction extAction = null;
	/**
	 * Acquired on every resume and released on pause, so the screen stays bright only while this
	 * activity is in front.
	 */
	private PowerManager.WakeLock wl;
	
	private TaxiFragment taxi = null;
	/**
	 * True when the selected user is a taxi user; confirm, result and cancel then go through the
	 * taxi fragment instead of the socket. exit clears it once the taxi payment is cancelled.
	 */
	private boolean taxiMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// selfExit relaunches this activity with FINISH set; that instance only forwards to the
		// home screen and never inflates the layout.
		if (getIntent().getBooleanExtra(FINISH, false)) {
			selfFinish();
		} else {
			onCreate(savedInstanceState, R.layout.a_mpos);

			// getError must run before the action is chosen below, because it resets extAction and
			// sets it again only for a valid external payment.
			String error = getError();

            if (error != null) {
                L.w(error);

                Intent data = new Intent();

                data.putExtra(PAY_ERROR_DESCRIPTION, error);

                // The caller gets result code 111 and the error text, and the activity finishes
                // without showing any fragment.
                setResult(111, data);

                finish();
            } else {
                User user = UserManager.load(this).getSelectedUser();

                taxi = (TaxiFragment) getSupportFragmentManager().findFragmentById(R.id.taxi);

                taxiMode = user != null && user.isTaxi();
                // The taxi fragment comes from the layout; for non-taxi users it is only hidden.
                taxi.getView().setVisibility(taxiMode ? View.VISIBLE : View.GONE);

                TransactionAction action = extAction != null ? extAction : TransactionActionFactory.instance(getIntent());

                boolean bConfig = false;

                // Only the first creation installs a fragment; after recreation the fragment
                // manager restores the one already in the container.
                if (savedInstanceState == null) {
                    Bundle bundle = new Bundle();

                    Fragment fragment = null;

                    // Example: a ReversalAction gives PayPOSFragment, while a plain launch with no
                    // external action, URL or in-app flag gives the entry screen, or the taxi
                    // message for taxi users.
                    if (action instanceof DeepLinkAction) {
                        extAction = action;
                        fragment = PayInfoFragment.newInstance();
                    } else if (action instanceof ReversalAction || action instanceof ConfigAction) {
                        // IS_RETURN_DATA_IN_APP
                        if (getIntent().getBooleanExtra(IS_RETURN_DATA_IN_APP, false))
                            showHomeButton(false);

                        bConfig = action instanceof ConfigAction;

                        fragment = new PayPOSFragment();
                    } else if (extAction != null || getIntent().getStringExtra(CALLBACK_URL) != null || getIntent().getBooleanExtra(IS_RETURN_DATA_IN_APP, false)) {
                        //IS_RETURN_DATA_IN_APP
                        if (getIntent().getBooleanExtra(IS_RETURN_DATA_IN_APP, false))
                            showHomeButton(false);

                        fragment = new PayPOSFragment();
                    } else
                        fragment = taxiMode ? new TaxiMessageFragment() : PayInfoFragment.newInstance();

                    // An external or deep-link action is passed as a new bundle holding only its
                    // JSON; otherwise the fragment receives all the intent extras, including
                    // CALLBACK_URL and the in-app flag.
                    if (extAction != null) {
                        bundle.putString(extAction.getType(), TransactionAction.toJson(extAction));
                        fragment.setArguments(bundle);
                    } else
                        fragment.setArguments(getIntent().getExtras());

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentTransaction.replace(R.id.container, fragment);
                    // commitAllowingStateLoss lets the replace go through even after state was
                    // saved; every later step swap uses the same pattern.
                    fragmentTransaction.commitAllowingStateLoss();
                }

                // Example: a ConfigAction gives the config title, a RefundAction gives refund, and
                // anything else gives pay.
                setTitle(bConfig ? R.string.config : action instanceof RefundAction ? R.string.refund : R.string.pay);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

	/**
	 * Checks an external payment request in this order: user, PIN, registration, amount, purpose,
	 * phone. Returns null both for a non-external intent and for success; only success leaves
	 * extAction set.
	 */
	private String getError() {
		extAction = null;
		
		Intent intent = getIntent();
		
		if (intent == null) {
			L.d("empty payment intent");
			return null;
		}

		if (!EXT_AUTHORIZE.equals(intent.getStringExtra(PAY_AUTHORIZE))) {
			L.d("missed external payment intent");
			return null;
		}
		
		User user = UserManager.load(this).getSelectedUser();

		if (user == null)
			return "missed selected user";
		
		String pin = intent.getStringExtra(PAY_PASSWORD);
		String error = validatePin(this, pin, user);

        if (error != null) {
			return error;
        }

		// The PIN is stored before the registration check, so it is kept even when that check
		// returns an error.
		GOKApplication.setPin(getApplicationContext(), pin);

		if (!user.isHasPsw(getApplicationContext())) {
			return "user not registred";
		}

		// payment
		
		int radix = user.getCurrency().getCurrencyExponent(); 
		
		String amount = intent.getStringExtra(PAY_AMOUNT);

		// Validation sees the amount converted with the user's currency exponent; the action below
		// is built from a second conversion with a fixed radix of 2.
		amount = EditorField.toMaxCurrencyUnits(amount, radix);
		
		error = PayInfoFragment.validateAmount(this, amount, user);

        if (error != null)
			return error;
		
		String purpose = intent.getStringExtra(PAY_PURPOSE);
		
		error = PayInfoFragment.validatePurpose(this, purpose);
		
        if (error != null)
			return error;
		
		String phone = intent.getStringExtra(PAY_PHONE);
		error = PayInfoFragment.validatePhoneShort(this, phone);
		
        if (error != null)
			return error;
		
		// Socket settings are updated only after every field has passed, just before the action is
		// built.
		updateSocketConfig(user);
		
		radix = 2; // fixed

		amount = EditorField.toMinCurrencyUnits(amount, radix);
		
		// The PayAction takes the amount after both conversions, plus the user's currency code.
		extAction = new PayAction(
				amount, 
				user.getCurrency().getCurrencyCode(), 
				purpose, 
				phone);
		
		return null;
	}

	/**
	 * Accepts a non-empty PIN when the user has no PIN or the PIN matches. Example: "1234" passes
	 * for a user without a PIN, while an empty or null PIN fails for every user.
	 */
	public static String validatePin(Context context, String pin,
			User user) {
		if (!TextUtils.isEmpty(pin) && (!user.isHasPin() || user.isPinValid(pin)))
			return null;

		return context.getString(R.string.error_invalid_pin);
	}

	/**
	 * Only logs the new intent; it is not passed to setIntent, so later getIntent() calls still
	 * return the launching intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.d(L.trace());
		L.i(intent == null ? null : intent.toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// A new lock is created on every resume, so the field always holds the lock from the
		// latest resume.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
		        PowerManager.ACQUIRE_CAUSES_WAKEUP, "POSActivity");
		
		wl.acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	    // The isHeld check avoids releasing a lock that is not held, which would throw.
	    if (wl != null && wl.isHeld()) 
	        wl.release();
	}
	
	
	@Override
	public void onError(String error) {
		super.onError(error);
		
		// Transport errors end an in-app session the same way server rejections do.
		returnResultInAppIfNeed(error);
	}

	@Override
	public void onResponse(byte[] data) {
		// Decodes one server message and dispatches on its kind: a transaction response (auth,
		// confirm, client sign or cancel), a service response from key injection, or a bare
		// status. Auth and status handling cast the container fragment to PayPOSFragment, so that
		// screen must be showing.
		super.onResponse(data);

		MCA internal = socketManager.toMCA(data);

		if (internal.getMcaTrnRs() != null) {
			McaTrnRs m = internal.getMcaTrnRs();

			if (m.getMcaAuthRs() != null) {
				McaAuthRs rs = m.getMcaAuthRs();

				L.i("Recieve response (McaTrnRs, McaAuthRs) StatusCode: " + rs.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: " + rs.getMsgHeadRs().getStatus().getStatusText());

				GOKApplication.addToHistoryCash(getApplicationContext(), rs);

				PayPOSFragment fragment = (PayPOSFragment)getSupportFragmentManager().findFragmentById(R.id.container);

				String chipHostData = rs.getTrnSrvInf() == null ? null : rs.getTrnSrvInf().getChipHostData();

				UserManager manager = UserManager.load(this); 
				TransactionInfo info = manager.getTransactionInfo();

				// The whole auth response is saved in the persisted TransactionInfo before the
				// fragment is told the outcome.
				info.setRs(internal);
				
				manager.setTransactionInfo(info);
				
				manager.save(this);
				
				// With status "0", confirm(true) comes from a non-reversal with confirm type None,
				// from any reversal, or from CustConfirm. Any other confirm type on a pay gives
				// false. Any non-zero status also gives false.
				if ("0".equals(rs.getMsgHeadRs().getStatus().getStatusCode())) {
					TransactionAction action = extAction != null ? extAction : TransactionActionFactory.instance(getIntent());

					boolean bReversal = action instanceof ReversalAction;

					if (!bReversal && ConfirmType.None.toString().equalsIgnoreCase(rs.getConfirmType())) {
						fragment.confirm(true, chipHostData, internal);
					} else if (bReversal || ConfirmType.CustConfirm.toString().equalsIgnoreCase(rs.getConfirmType())) {
						fragment.confirm(true, chipHostData, internal);
					} else {
						fragment.confirm(false, chipHostData, internal);
					}
				} else {
					fragment.confirm(false, chipHostData, internal);
				}
			} else if (m.getMcaConfirmRs() != null) {
				McaConfirmRs rs = m.getMcaConfirmRs();
				
				L.i("Recieve response (McaTrnRs, McaConfirmRs) StatusCode: " + rs.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: " + rs.getMsgHeadRs().getStatus().getStatusText());
				
				if ("0".equals(rs.getMsgHeadRs().getStatus().getStatusCode())) {
					// A successful confirmation moves on to the receipt, or to the taxi result.
					check();
				} else {
					MessageDialog.showNewInstance(
							this, 
							rs.getMsgHeadRs().getStatus().getStatusText(),
							IDialogAction.TRANSACTION_ERROR,
							false);

					returnResultInAppIfNeed(rs.getMsgHeadRs().getStatus().getStatusText());
				}
			} else if (m.getMcaClientSignRs() != null) {
				McaClientSignRs rs = m.getMcaClientSignRs();
				
				L.i("Recieve response (McaTrnRs, McaClientSignRs) StatusCode: " + rs.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: " + rs.getMsgHeadRs().getStatus().getStatusText());

				if ("0".equals(rs.getMsgHeadRs().getStatus().getStatusCode())) {
					// A successful signature response also leads to the receipt step.
					check();
				} else {
					MessageDialog.showNewInstance(
							this,
							rs.getMsgHeadRs().getStatus().getStatusText(),
							IDialogAction.TRANSACTION_ERROR,
							false);

					returnResultInAppIfNeed(rs.getMsgHeadRs().getStatus().getStatusText());
				}
			} else if (m.getMcaCancelRs() != null) {
				McaCancelRs rs = m.getMcaCancelRs();
				
				L.i("Recieve response (McaTrnRs, McaCancelRs) StatusCode: " + rs.getMsgHeadRs().getStatus().getStatusCode() + ", StatusText: " + rs.getMsgHeadRs().getStatus().getStatusText());

				GOKApplication.addToHistoryCash(getApplicationContext(), rs);

				if ("0".equals(rs.getMsgHeadRs().getStatus().getStatusCode())) {
					UserManager manager = UserManager.load(this); 
					TransactionInfo info = manager.getTransactionInfo();

					// Only a successful cancel is stored in TransactionInfo, before the receipt is
					// shown.
					info.setCancelRs(internal);
					
					manager.setTransactionInfo(info);
					manager.save(this);
					
					check();
				}  else {
					MessageDialog.showNewInstance(
							this, 
							rs.getMsgHeadRs().getStatus().getStatusText(),
							IDialogAction.TRANSACTION_ERROR,
							false);

					returnResultInAppIfNeed(rs.getMsgHeadRs().getStatus().getStatusText());
				}
			}
		} else if (internal.getMcaSvcRs() != null) {
			// Key injection: a successful device response fills the pending WaitKey and requests
			// the injection info with the same device request id. A successful info response
			// stores that key on the user as the PIN key or the stripe key.
			McaSvcRs m = internal.getMcaSvcRs();
			
			UserManager manager = UserManager.load(this); 
			User user =  manager.getSelectedUser();
			
			// The pending key is read from the selected user and written back at the end of this
			// branch.
			WaitKey key = user.getWaitKey();
			
			if (m.getMcaInjectDevRs() != null) {
				McaInjectDevRs rs = m.getMcaInjectDevRs();
				
				L.i("Recieve response (McaSvcRs, McaInjectDevRs) StatusCode: " + rs.getMsgInjectHeadRs().getStatus().getStatusCode() + ", StatusText: " + rs.getMsgInjectHeadRs().getStatus().getStatusText());

				if (!"0".equals(rs.getMsgInjectHeadRs().getStatus().getStatusCode())) {
					MessageDialog.showNewInstance(
							this, 
							rs.getMsgInjectHeadRs().getStatus().getStatusText(),
							IDialogAction.TRANSACTION_ERROR,
							false);

					returnResultInAppIfNeed(rs.getMsgInjectHeadRs().getStatus().getStatusText());

					// a failed injection drops the pending key
					key = null;
				} else {
					// Acts only when a key is pending; a null key skips sending the info request.
					if (key instanceof WaitKey) {
						key.setKey(rs.getKeyData());
					
						MCA mca = McaFactory.generateMcaInjectInf(user.getReaderType(), user.getReaderSN(), key.getDevRqId()); 
						sendMCA(mca, false);
					}
				}
			} else if (m.getMcaInjectInfRs() != null) {
				McaInjectInfRs rs = m.getMcaInjectInfRs();
				
				L.i("Recieve response (McaSvcRs, McaInjectInfRs) StatusCode: " + rs.getMsgInjectHeadRs().getStatus().getStatusCode() + ", StatusText: " + rs.getMsgInjectHeadRs().getStatus().getStatusText());
				
				if ("0".equals(rs.getMsgInjectHeadRs().getStatus().getStatusCode())) {
					if (key.isWaitPin()) {
						user.setKeyPin(key.getKey());
						
						// Once the PIN key is stored and no stripe key exists yet, a stripe
						// injection request starts, and its request id is kept in a new WaitKey.
						if (user.getKeyStripe() == null) {
							// вводим след ключ
							
							MCA mca = McaFactory.generateMcaInjectDevStripe(user.getReaderType(), user.getReaderSN()); 
							
							key = WaitKey.genWaitStripe();
							key.setDevRqId(mca.getMcaSvcRq().getMcaInjectDevRq().getMsgInjectHeadRq().getRqId());
							
							user.setWaitKey(key);
							// The new pending key is saved before sending. The return skips the
							// reset to null below, so the key survives until the stripe answer
							// arrives.
							manager.save(this);
							
							sendMCA(mca, false);
							
							return;
						}
						
						((PayPOSFragment)getSupportFragmentManager().findFragmentById(R.id.container)).process();
					} else if (key.isWaitStripe()) {
						// With the stripe key stored, the payment fragment resumes processing.
						user.setKeyStripe(key.getKey());
						
						((PayPOSFragment)getSupportFragmentManager().findFragmentById(R.id.container)).process();
					} 
				} else {
					MessageDialog.showNewInstance(
							this, 
							rs.getMsgInjectHeadRs().getStatus().getStatusText(),
							IDialogAction.TRANSACTION_ERROR,
							false);

					returnResultInAppIfNeed(rs.getMsgInjectHeadRs().getStatus().getStatusText());
				}

				// the injection round is over, no key is pending any more
				key = null;
			}
			
			// Persists the outcome: the key filled in, kept pending, or cleared.
			user.setWaitKey(key);
			
			manager.save(this);
		} else if (internal.getStatus() != null) {
			// A message carrying only a status is reported to the POS fragment as a failed
			// transaction.
			PayPOSFragment fragment = (PayPOSFragment)getSupportFragmentManager().findFragmentById(R.id.container);

			fragment.confirm(false, null, internal);
		}
	}

	/**
	 * Runs only when the caller asked for in-app results. It returns, as JSON with RESULT_OK, an
	 * OperationInfo holding the text, the user's source id as terminal id and the current time
	 * formatted by SocketManager.DF, then finishes. Without the flag it does nothing, and the
	 * on-screen dialog handles the error.
	 */
	private void returnResultInAppIfNeed(String text) {
		if (getIntent().getBooleanExtra(IS_RETURN_DATA_IN_APP, false)) {

			User user = UserManager.load(this).getSelectedUser();
			OperationInfo operationResultInfo = new OperationInfo(1);
			operationResultInfo.setResultText(text);
			operationResultInfo.setTerminalId(user.getSourceId());
			operationResultInfo.setDateTime(SocketManager.DF.format(new Date()));

			Intent data = new Intent();
			data.putExtra(PayCheckFragment.INTENT_OPERATION_RESULT_INFO, new Gson().toJson(operationResultInfo));

			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Swaps in the signature screen for the server transaction id of the authorization.
	 */
	public void sign(McaAuthRs rs, boolean autoConfirm) {
		PaySignFragment fragment = PaySignFragment.newInstance(
				this, 
				rs.getSrvTrnId(),
				autoConfirm);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

	   
	    fragmentTransaction.replace(R.id.container, fragment);
	    fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Receipt step: taxi users wait for the taxi fragment's result, while others see the receipt
	 * right away.
	 */
	public void check() {
	    if (taxiMode) {
	    	showProgress(true);
	    	taxi.payResult();
	    } else 
	    	showCheck(false);
	}
	
	/**
	 * The callback URL takes precedence over the in-app flag when choosing the receipt variant.
	 * Passing false increments the selected user's transaction counter and saves it; check passes
	 * false.
	 */
	public void showCheck(boolean incCounters) {
		PayCheckFragment fragment;

		if (getIntent().getStringExtra(CALLBACK_URL) != null) {
			showHomeButton(false);
			fragment = PayCheckFragment.newInstance(getIntent().getStringExtra(CALLBACK_URL));
		} else {
			if (getIntent().getBooleanExtra(IS_RETURN_DATA_IN_APP, false)) {
				fragment = PayCheckFragment.newInstance(true);
			} else {
				fragment = PayCheckFragment.newInstance();
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    
	    fragmentTransaction.replace(R.id.container, fragment);
	    fragmentTransaction.commitAllowingStateLoss();

		if (!incCounters) {
			UserManager manager = UserManager.load(this);
			manager.getSelectedUser().incTrnCounter();
			manager.save(this);
		}
	}

	/**
	 * Taxi users send the confirmation through the taxi fragment with a progress indicator; others
	 * send it straight over the socket.
	 */
	public void sendConfirm(MCA request) {
		if (taxiMode) {
			showProgress(true);
			
			taxi.payConfirm(request);
		} else {
			sendMCA(request, false);
		}
	}

	/**
	 * Used only in taxi mode. A decline turns the confirm request into a cancel request that
	 * copies its source id, phone, reader type and serial, and the original request id, so mca
	 * must hold a confirm request when approve is false. Outside taxi mode nothing is sent and an
	 * error is logged.
	 */
	public void sendConfirmOrCacel(MCA mca, boolean approve) {
		if (taxiMode) {
			if (!approve) {
				L.w("Taxi generate customer cancel, " + L.trace());
				
				McaConfirmRq confirm = mca.getMcaTrnRq().getMcaConfirmRq();
				
				mca = McaFactory.generateMcaCancelRq(
						this,
						confirm.getMsgHeadRq().getTrackInf().getSourceId(),
						confirm.getMsgHeadRq().getTrackInf().getPhoneNum(),
						confirm.getMsgHeadRq().getReaderInf().getType(),
						confirm.getMsgHeadRq().getReaderInf().getSerialNum(),
						confirm.getOrigRqId());
			}
			
			sendMCA(mca, false);
		} else {
			L.e("Wrong API logic, " + L.trace());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		L.d(L.trace());

		// Results go to whichever step fragment is showing; other fragments get nothing.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		
		if (fragment instanceof PayPOSFragment) {
			((PayPOSFragment)fragment).activityResult(requestCode, resultCode, data);
		} else if (fragment instanceof TaxiMessageFragment && taxiMode) {
		    taxi.activityResult(requestCode, resultCode, data);
		} 
    }

	@Override
	public void next(Fragment fragment) {
		// Leaving is blocked while a progress indicator is shown.
		if (!isProgress())
			exit();
	}

	@Override
	protected float getAlphaHider() {
		// The POS screen uses a 0.8 alpha hider; other screens keep the base value.
		if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof PayPOSFragment)
			return 0.8F;

		return super.getAlphaHider();
	}
	
	@Override
	public void back(Fragment fragment) {
		// Only the entry, POS, receipt and taxi message screens can be left; on any other screen,
		// such as signing, the user is told to finish the transaction first.
		if (!isProgress()) {
			Fragment fbck = getSupportFragmentManager().findFragmentById(R.id.container);
			
			if (fbck instanceof PayInfoFragment || 
				fbck instanceof PayPOSFragment || 
				fbck instanceof PayCheckFragment || 
				fbck instanceof TaxiMessageFragment) {
				exit();
			} else {
				MessageDialog.showNewInstance(this, getString(R.string.you_need_to_finish_transaction));
			}
		}
	}
	
	public void exit() {
		// In an active taxi session the first exit only cancels the taxi payment and clears
		// taxiMode, so the next exit leaves through selfExit.
		if (taxiMode && taxi.isActive()) {
			taxi.payCancel();
			taxiMode = false;
		} else 
			selfExit();
	}

	/**
	 * HOME
	 */
	private void selfFinish() {
		// Opens the home screen with the stack above it cleared, then closes this instance.
		Intent intent = new Intent(this, NewHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	private void selfExit() {
		// Relaunches this activity in a cleared new task with FINISH set. That instance's onCreate
		// then calls selfFinish, so every exit passes through one short-lived instance.
		Intent intent = new Intent(this, POSActivity.class);
		intent.putExtra(FINISH, true);
		intent.setFlags(
				Intent.FLAG_ACTIVITY_NO_HISTORY | 
				Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		
		finish();
	}
	
	@Override
	public void mpos(TransactionAction action) {
		// Replaces the current step with the POS screen for the given action and hides the
		// keyboard.
		PayPOSFragment fragment = PayPOSFragment.newInstance(action);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    
	    fragmentTransaction.replace(R.id.container, fragment);
	    fragmentTransaction.commitAllowingStateLoss();
	    
	    hideKeyboard();
	}

	@Override
	public void onOk(int what) {
		// Reacts to a dialog's OK button by its id; most cases cast the container fragment to
		// PayPOSFragment.
		switch (what) {
			case IDialogAction.MPOS_TRANSACTION_FAIL:
			case IDialogAction.MPOS_CONNECT_FAIL:
				// After a failed transaction or connection the POS fragment refreshes and moves
				// on; any exception, such as another fragment being shown, ends the session.
				try {
					PayPOSFragment fragment = (PayPOSFragment)getSupportFragmentManager().findFragmentById(R.id.container);
					
					fragment.refresh();
					fragment.next();
				} catch (Exception e) {
					L.e(e);
					exit();
				}
				break;
				
			case IDialogAction.READ_IC_ERROR:
				try {
					PayPOSFragment fragment = (PayPOSFragment)getSupportFragmentManager().findFragmentById(R.id.container);
					
					fragment.continueAfterICError(true);
				} catch (Exception e) {
					L.e(e);
					exit();
				}
				break;
				
			case IDialogAction.SOCKET_ERROR: {
				((PayPOSFragment)getSupportFragmentManager().findFragmentById(R.id.container)).confirm(false, null, null);

				UserManager manager = UserManager.load(this);

				manager.getSelectedUser().getUiSettings().setSocketError();
				manager.save(this);
			}
				
			case IDialogAction.TRANSACTION_ERROR:
			case IDialogAction.TRANSACTION_VIP_OK:
			case IDialogAction.INCORRECT_DATA:
			case IDialogAction.TAXI_ERROR:
				exit();
				break;

			case IDialogAction.REASTART_APP: {
				UserManager manager = UserManager.load(this);
				User user = manager.getSelectedUserSafety(this);

				// Marks every unprocessed UpdateConfig event as processed and clears the EMV
				// config, then restarts from StartActivity.
				for (AppEvent appEvent : user.getEvents()) {
					if (appEvent.isProcessed())
						continue;

					if (appEvent.getType().equals(AppEnentType.UpdateConfig))
						appEvent.processed();
				}

				user.claerEmvConfig();
				manager.save(this);

				Intent intent = new Intent(this, StartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
				break;
			}

			default: {
				super.onOk(what);
			}
		}
	}

	@Override
	public void onCancel(int what) {
		// Cancel on a failed transaction or connection breaks out to the exit at the end. An IC
		// read error passes false to continueAfterICError and returns, and other ids return
		// without exiting.
		switch (what) {
			case IDialogAction.MPOS_TRANSACTION_FAIL:
				break;

			case IDialogAction.MPOS_CONNECT_FAIL:
				// Drops the Bluetooth link held by TransferService before the exit below.
				BluetoothController.disconnect(TransferService.class, this);
				break;
				
			case IDialogAction.READ_IC_ERROR:
				try {
					PayPOSFragment fragment = (PayPOSFragment)getSupportFragmentManager().findFragmentById(R.id.container);
					
					fragment.continueAfterICError(false);
				} catch (Exception e){
					L.e(e);
					exit();
				}
				return;
				
			default: {
				return;
			}
		}

		exit();
	} 
	
}
