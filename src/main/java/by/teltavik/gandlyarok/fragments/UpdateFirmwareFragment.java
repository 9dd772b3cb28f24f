/*
 * Drives a firmware download to a card reader over Bluetooth from a fragment that survives host
 * recreation. On its first view creation it posts a file-transfer request through the host's
 * INetAction. The host later calls startLoadFirmware, which builds the reader once and connects to
 * the address saved in the selected user's UI settings. When onConnected fires, the firmware held
 * by the FirmwareHelper is written to the reader and progress arrives through onProgress. onConfig
 * then records completion in preferences and in the user's events. Reader callbacks that touch the
 * UI are posted to the Handler made in onCreate, so they run on that thread rather than on the
 * caller's.
 */
package by.teltavik.gandlyarok.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.AskDialog;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.model.UISettings;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.model.events.AppEnentType;
import by.teltavik.gandlyarok.model.events.AppEvent;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.SelectDeviceActivity;
import by.teltavik.gandlyarok.screen.UpdateFirmwareActivity;
import by.teltavik.sunyard.vi218.sdk.Vi218Helper;
import by.teltavik.sunyard.vi218.sdk.Vi218Reader;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.transfer.mpos.CardData;
import by.teltavik.transfer.mpos.DeviceInfo;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.POSReader;
import by.teltavik.utils.L;
import by.teltavik.utils.v218firmware.FirmwareHelper;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class UpdateFirmwareFragment extends Fragment implements IPOSListener {

	/**
	 * Rebound in onAttach to each new host activity, because the retained fragment outlives the
	 * activity it was first attached to.
	 */
	private INetAction netAction;
	private Handler handler;
	/**
	 * Null until the first onCreateView, and onCreateView uses that null as its first-creation
	 * marker.
	 */
	private FirmwareHelper firmwareHelper = null;
    /**
     * Built lazily by the first startLoadFirmware call; until then activityResult does nothing.
     */
    private POSReader reader = null;
	LinkedList<byte[]> scriptList;

    public static UpdateFirmwareFragment newInstance() {
        return new UpdateFirmwareFragment();
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps reader, helper and handler across host recreation, so a transfer in
		// progress is not restarted; onAttach rebinds netAction to the new host.
		setRetainInstance(true);
		// A Handler made without a looper binds to the looper of the thread running onCreate, and
		// every posted runnable below runs there.
		handler = new Handler();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so every later netAction call can assume a non-null host.
        if (!(context instanceof INetAction))
            throw new RuntimeException(context.toString()
                    + " must implement" + INetAction.class.getSimpleName());
        this.netAction = (INetAction) context;
    }

	/**
	 * The host's onActivityResult must forward here. Progress is shown and the connection
	 * continues only when the reader accepts the result, the request code is 1 and the result is
	 * RESULT_OK. Any other case, for example code 1 with RESULT_CANCELED, stops the reader and
	 * closes the host.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		L.d(L.trace());

        if (reader != null) {
            if (reader.transitActivityResult(requestCode, resultCode, data)
                    && requestCode == 1 && resultCode == Activity.RESULT_OK) {
                netAction.setProgressMessage(getString(R.string.progress_connect_to_mpos));
                netAction.showProgress(true);
            } else {
                L.d("activityResult fail - Stop");
                reader.stop();
                getActivity().finish();
            }
        }
	}

    /**
     * Progress is shown on every call, but only the first call builds the reader and connects. The
     * cast needs getReaderInstance to return a Vi218Reader, else a ClassCastException is thrown.
     */
    public void startLoadFirmware() {
        netAction.showProgress(true);

        if (reader == null) {
            L.d("onActivityCreated " + getClass().getName());
            BluetoothController controller = new BluetoothController(this);
            controller.setClsDeviceListActivity(SelectDeviceActivity.class);
            User user = UserManager.load(getContext()).getSelectedUser();
            reader = user.getReaderInstance(controller, this);
            ((Vi218Reader) reader).setReaderType(user.getReaderType());
            // The reader type is set both on the reader and on the shared Vi218Helper singleton.
            Vi218Helper.getInstance().setReaderType(user.getReaderType());
            startConnect();
        }
    }

	/**
	 * The address is read when the runnable runs, not when it is posted, so settings saved in
	 * between are the ones used.
	 */
	public void startConnect() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				User user = UserManager.load(getContext()).getSelectedUser();
				UISettings settings = user.getUiSettings();
				reader.start(settings.getPOSAddress());
				netAction.setProgressMessage(getString(R.string.progress_connect_to_mpos));
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_update_firmware, container, false);	

		// The flag is taken before the helper is created, so the transfer request below goes out
		// only once per retained instance and not again after the host is recreated.
		boolean firstCreate = this.firmwareHelper == null;
		if (firstCreate)
			this.firmwareHelper = new FirmwareHelper();
		((UpdateFirmwareActivity)getActivity()).setRequestFlag(true);
		if (firstCreate)
			sendMCARequest();
	
		return v;
	}
	
	/**
	 * The MCA is built at once on the calling thread; only saving and sending are deferred to the
	 * handler.
	 */
	private void sendMCARequest() {
		User user = UserManager.load(getContext()).getSelectedUser();
		final MCA mcaF = McaFactory.generateMcaFileTransferRq(getContext(), user.getReaderType(), user.getReaderSN(), user.getSourceId(), user.getPhone());
			
		handler.post(new Runnable(){
			@Override
			public void run() {
				UserManager.load(getContext()).save(getContext());
				netAction.setProgressMessage(getString(R.string.progress_get_data));
				netAction.sendMCA(mcaF, false);
			}
		});
	}

	/**
	 * Returns null before the first onCreateView; onConnected passes this helper's getFirmware
	 * result to the reader.
	 */
	public FirmwareHelper getFirmwareHelper() {
		return this.firmwareHelper;
	}

    @Override
    public void onFail(String sErrorString, boolean bDisconnect) {
		// Runs synchronously: stops the reader, clears the host flag and shows the failure dialog,
		// with nothing posted to the handler.
		L.d("onFail " + sErrorString);
        reader.stop();
		((UpdateFirmwareActivity)getActivity()).setRequestFlag(false);
		MessageDialog.showNewInstance(getActivity(), R.layout.d_message, getString(R.string.mpos_script_fail), IDialogAction.UPDATE_POS_SCRIPT_FINISH, true);
    }

    @Override
    public void onConfig(String sConfig) {
		L.d("onConfig " + sConfig);
        // Only hiding progress and stopping the reader are posted; the preference, user and dialog
        // work below runs at once, so it can finish before the reader stops.
        handler.post(new Runnable(){
			@Override
			public void run() {
				netAction.showProgress(false);
		        reader.stop();
			}
		});
		((UpdateFirmwareActivity)getActivity()).setRequestFlag(false);
		// With this key removed, UpdateMposFragment.storeDevFirmware stores the next reported full
		// version without comparing it to an old one; commit writes synchronously.
		getContext().getSharedPreferences("by.teltavik.gandlyarok", Context.MODE_PRIVATE).edit().remove("vi218FirmwareVersionFull").commit();
		
		UserManager users = UserManager.load(getContext());
		User user = users.getSelectedUserSafety(getContext());
		user.setFirmwareStatus(false);
		// Marks only unprocessed UpdateFirmware events; events that are already processed and
		// events of other types are left as they are.
		for(AppEvent e: user.getEvents()) {
			if(!e.isProcessed() && e.getType().equals(AppEnentType.UpdateFirmware))
				e.processed();
		}
		users.save(getContext());
		MessageDialog.showNewInstance(getActivity(), R.layout.d_message, getString(R.string.progress_update_firmware_complete), IDialogAction.UPDATE_FIRMWARE_FINISH, false);
    }

    @Override
    public void onCardData(CardData cardData) {
		L.d("onCardData " + getClass().getName());
    }

    @Override
    public void onInfo(DeviceInfo deviceInfo) {
		L.d("onInfo " + getClass().getName());
    }

    @Override
    public void onProgress(final boolean bComplete, final float progressValue) {
		// With progressValue 42.5 the log and the message both get " 42.50%."; when bComplete is
		// true the message is the completion string with no percentage.
		L.d("onProgress " + String.format(" %.2f%%.", progressValue));
        handler.post(new Runnable() {
			@Override
			public void run() {
				netAction.setProgressMessage(bComplete ? getString(R.string.progress_update_config_complete) 
						: getString(R.string.progress_update_config_progress) + String.format(" %.2f%%.", progressValue));
			}
		});
    }

    @Override
    public void onStartTimer(int timeout, String text) {
		L.d("onStartTimer " + text);
    }

    @Override
    public void onCancelTimer() {
		L.d("onCancelTimer " + getClass().getName());
    }

    @Override
    public void onConfirm() {
		L.d("onConfirm " + getClass().getName());
    }

    @Override
    public void onRemoveCard() {
		L.d("onRemoveCard " + getClass().getName());
    }

    @Override
    public void onKey() {
		L.d("onKey " + getClass().getName());
    }

    @Override
    public void onSingleCommand() {
		L.d("onSingleCommand " + getClass().getName());
    }

    @Override
    public void onPrint(boolean bScriptCompleted) {
		L.d("onPrint " + getClass().getName());
    }

    @Override
    public void onFirmwareRezult(String bScriptCompleted) {
		L.d("onFirmwareRezult " + bScriptCompleted);
    }

    @Override
    public void onICError(AtomicInteger error) {
		L.d("onICError " + getClass().getName());
    }

    @Override
    public void onControl() {
		L.d("onControl " + getClass().getName());
    }

    @Override
    public void onMessage(String message, boolean isResourceString) {
		L.d(message);
        // Messages that are not resource names are only logged.
        if(isResourceString) {
        	int resId = L.getStringResourceIdByName(getContext(), message);
        	// Resolves the message as a string resource name and shows the raw message text when
        	// the lookup gives no positive id.
        	String text = resId > 0 ? getString(resId) : message;
        	MessageDialog.showNewInstance(getActivity(), R.layout.d_message, text, IDialogAction.MPOS_MESSAGE, true);
        }
    }

	@Override
	public void onMessageLogged(String logString) {
		L.i(logString);		
	}

    @Override
    public void onConnected(String address) {
		L.d("onConnected "+address);

        // The update-progress flag is persisted before the firmware load starts.
        UserManager users = UserManager.load(getContext());
        User user = users.getSelectedUser();
        user.setUpdateProgressStatus(true);
        users.save(getContext());
        // The runnable reads firmwareHelper, which onCreateView creates, so the view must exist
        // before a connection completes.
        handler.post(new Runnable(){
			@Override
			public void run() {
				netAction.showProgress(true);
				netAction.setProgressMessage(getString(R.string.progress_update_config_progress));
				((Vi218Reader)reader).loadFirmware(firmwareHelper.getFirmware());
			}
		});
    }

    @Override
    public void onFailConnected(String address) {
		L.d("fail connect, address = "+address);
        handler.post(new Runnable(){
			@Override
			public void run() {
				netAction.showProgress(false);
			}
		});
        
        // The dialog is shown before the reader is stopped and the host flag is cleared.
        AskDialog.showNewInstance(getActivity(), getString(R.string.mpos_fail_connect), getString(R.string.action_yes), getString(R.string.action_no), IDialogAction.MPOS_CONNECT_FAIL);
        reader.stop();
		((UpdateFirmwareActivity)getActivity()).setRequestFlag(false);
    }

    @Override
    public void onDisconnected(boolean userAction) {
		L.d("disconnect, userAction = "+userAction);
        handler.post(new Runnable(){
			@Override
			public void run() {
				netAction.showProgress(false);
			}
		});
        
        // Only a disconnect the user started prompts; any other disconnect just hides progress.
        if (userAction) {
            AskDialog.showNewInstance(getActivity(), getString(R.string.mpos_user_disconnect), getString(R.string.action_yes), getString(R.string.action_no), IDialogAction.MPOS_CONNECT_FAIL);
        }
    }
}
