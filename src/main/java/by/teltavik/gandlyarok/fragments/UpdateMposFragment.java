/*
 * Runs a configuration script on a card reader over Bluetooth and reports each phase to the server
 * as an ExecScriptRequest MCA. The first view creation sends the "Initialized" phase with a Base64
 * dataset from ScriptHelper. The host then calls startLoadScript with the script list, which
 * builds the reader once and connects. onConnected sends the list to the reader. onConfig or
 * onFail close the run with a "Completed" or "Failed" report and a dialog. Reported firmware
 * versions are kept in shared preferences, and UpdateFirmwareFragment clears one of those keys
 * when it finishes.
 */
package by.teltavik.gandlyarok.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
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
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.SelectDeviceActivity;
import by.teltavik.gandlyarok.screen.UpdateMposActivity;
import by.teltavik.sunyard.vi218.sdk.Vi218Helper;
import by.teltavik.sunyard.vi218.sdk.Vi218Reader;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.transfer.mpos.CardData;
import by.teltavik.transfer.mpos.DeviceInfo;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.transfer.mpos.POSReader;
import by.teltavik.utils.L;
import by.teltavik.utils.vi218script.ScriptHelper;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class UpdateMposFragment extends Fragment implements IPOSListener {

	private INetAction netAction;
	private Handler handler;
    /**
     * Null until the first onCreateView; that null marks the first creation.
     */
    private ScriptHelper scriptHelper = null;
    private POSReader reader = null;
	/**
	 * Replaced on every startLoadScript call and read when the runnable posted by onConnected
	 * runs.
	 */
	LinkedList<byte[]> scriptList;
    
    public static UpdateMposFragment newInstance() {
        return new UpdateMposFragment();
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps the reader and script list across host recreation, so the script is not
		// restarted; onAttach rebinds netAction.
		setRetainInstance(true);
		handler = new Handler();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof INetAction))
            throw new RuntimeException(context.toString()
                    + " must implement" + INetAction.class.getSimpleName());
        this.netAction = (INetAction) context;
    }

	/**
	 * The host must forward its activity results here. Only an accepted result with request code 1
	 * and RESULT_OK continues the connection; any other result stops the reader and finishes the
	 * host.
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
     * The list is replaced on every call, even when the reader already exists, but only the first
     * call builds the reader and connects.
     */
    public void startLoadScript(LinkedList<byte[]> scriptList) {
		this.scriptList = scriptList;
        netAction.showProgress(true);

        if (reader == null) {
            L.d("onActivityCreated " + getClass().getName());
            BluetoothController controller = new BluetoothController(this);
            controller.setClsDeviceListActivity(SelectDeviceActivity.class);
            User user = UserManager.load(getContext()).getSelectedUser();
            reader = user.getReaderInstance(controller, this);
            ((Vi218Reader) reader).setReaderType(user.getReaderType());
            Vi218Helper.getInstance().setReaderType(user.getReaderType());
            startConnect();
        }
	}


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
		View v = inflater.inflate(R.layout.f_update_mpos, container, false);
		// A non-null helper means the retained fragment's view is being rebuilt, so no new
		// "Initialized" request is sent.
		if (this.scriptHelper != null) {
			// Recreated host: the update goes on, so the new activity takes its responses too.
			((UpdateMposActivity)getActivity()).setRequestFlag(true);
			return v;
		}
			

		this.scriptHelper = new ScriptHelper();
		String firmwareVersion = null;
        try {
            // On any exception firmwareVersion stays null and the request still goes out with a
            // null version; Base64.DEFAULT output contains line breaks.
            byte[] bytes = this.scriptHelper.getFirmwareScriptDataset("1_5_6");
            firmwareVersion = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
		((UpdateMposActivity)getActivity()).setRequestFlag(true);
		sendMCARequest("ExecScriptRequest", "Initialized", firmwareVersion);
		
		return v;
	}
	
	/**
	 * The MCA is built immediately on the caller's thread; the "Failed" and "Completed" phases
	 * pass a null version. Saving and sending run later on the handler thread.
	 */
	private void sendMCARequest(String requestType, String requestPhase, String firmwareVersion) {
		User user = UserManager.load(getContext()).getSelectedUser();
		final MCA mcaF = McaFactory.generateMcaConfigScriptRq(getContext(), user.getReaderType(), user.getReaderSN(), user.getSourceId(), user.getPhone(), requestType, requestPhase, firmwareVersion, null);
			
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
     * Maps the reported full version to a script version. Any string containing "Vi218_1.5." maps
     * to "Vi218_1.5.6" and everything else maps to "Vi218_1.1.0", so "Vi218_1.5.2x" gives
     * "Vi218_1.5.6". A null input returns false and touches no preferences.
     */
    private boolean storeDevFirmware(String fullFirmwareVersion) {
        if (fullFirmwareVersion == null) return false;
        String scriptFirmwareVersion = "Vi218_1.1.0";
        if (fullFirmwareVersion.contains("Vi218_1.5."))
            scriptFirmwareVersion = "Vi218_1.5.6";
        final String firmwareVersion = scriptFirmwareVersion;
        SharedPreferences pref = getContext().getSharedPreferences("by.teltavik.gandlyarok", Context.MODE_PRIVATE);

        // The full-version key is written when it is missing, empty or different, so afterwards it
        // always equals the input.
        String storedFullVersion = pref.getString("vi218FirmwareVersionFull", null);
        if (storedFullVersion != null && storedFullVersion.length() > 0) {
            if (!fullFirmwareVersion.equals(storedFullVersion)) {
                pref.edit().putString("vi218FirmwareVersionFull", fullFirmwareVersion).commit();
            }
        } else {
            pref.edit().putString("vi218FirmwareVersionFull", fullFirmwareVersion).commit();
        }


        // Returns true only when a non-empty stored script version differs from the mapped one,
        // and that stored value is then kept. A null stored value is written and false is
        // returned. An empty stored value is neither overwritten nor reported. Example: stored
        // "Vi218_1.1.0" with reported "Vi218_1.5.3" returns true and leaves "Vi218_1.1.0" in
        // place.
        String storedFirmwareVersion = pref.getString("vi218FirmwareVersion", null);
        if (storedFirmwareVersion != null && storedFirmwareVersion.length() > 0 && !firmwareVersion.equals(storedFirmwareVersion)) {
            return true;
        } else if (storedFirmwareVersion == null) {
            pref.edit().putString("vi218FirmwareVersion", firmwareVersion).commit();
        }
        return false;
    }

	public ScriptHelper getScriptHelper() {
		return this.scriptHelper;
	}


    @Override
    public void onFail(String message, boolean onlyLog) {
        L.d("onFail " + message);
        reader.stop();
        ((UpdateMposActivity)getActivity()).setRequestFlag(false);
        sendMCARequest("ExecScriptRequest", "Failed", null);
        MessageDialog.showNewInstance(getActivity(), R.layout.d_message, getString(R.string.mpos_script_fail), IDialogAction.UPDATE_POS_SCRIPT_FINISH, true);
    }

    @Override
    public void onConfig(String message) {
		L.d("onConfig " + message);
        // The reader stop is posted, while the status save, the "Completed" report and the dialog
        // below are issued at once.
        handler.post(new Runnable(){
			@Override
			public void run() {
				netAction.showProgress(false);
		        reader.stop();
			}
		});

        UserManager users = UserManager.load(getContext());
        User user = users.getSelectedUser();
        // Clears the update-progress flag that onConnected set, and persists it.
        user.setUpdateProgressStatus(false);
        users.save(getContext());

		((UpdateMposActivity)getActivity()).setRequestFlag(false);
		sendMCARequest("ExecScriptRequest", "Completed", null);
		MessageDialog.showNewInstance(getActivity(), R.layout.d_message, getString(R.string.progress_update_config_complete), IDialogAction.UPDATE_POS_SCRIPT_FINISH, true);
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
		// For progressValue 7.0 the suffix is " 7.00%."; when bComplete is true the completion
		// string is shown with no suffix.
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
	public void onFirmwareRezult(String fwVersion) {
		L.d("onFirmwareRezult " + fwVersion);
        // Writes the reported version into preferences through storeDevFirmware.
        storeDevFirmware(fwVersion);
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
		// Only resource-name messages open a dialog, and a name that resolves to no positive id is
		// shown as raw text.
		if (isResourceString) {
			int resId = L.getStringResourceIdByName(getContext(), message);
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

        // The update-progress flag is persisted before the script starts; onConfig clears it.
        UserManager users = UserManager.load(getContext());
        User user = users.getSelectedUser();
        user.setUpdateProgressStatus(true);
        users.save(getContext());
        // Sends the scriptList held when this runnable runs to the reader's loadRecoveryScript.
        handler.post(new Runnable(){
			@Override
			public void run() {
				netAction.showProgress(true);
				netAction.setProgressMessage(getString(R.string.progress_update_config_progress));
				((Vi218Reader)reader).loadRecoveryScript(scriptList);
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
        
        // After the dialog, the reader is stopped, the host flag is cleared and the "Failed" phase
        // is reported to the server.
        AskDialog.showNewInstance(getActivity(), getString(R.string.mpos_fail_connect), getString(R.string.action_yes), getString(R.string.action_no), IDialogAction.MPOS_CONNECT_FAIL);
        reader.stop();
		((UpdateMposActivity)getActivity()).setRequestFlag(false);
		sendMCARequest("ExecScriptRequest", "Failed", null);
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
        
        // Only a disconnect the user started opens the dialog; other disconnects send no phase
        // report and only hide progress.
        if (userAction) {
            AskDialog.showNewInstance(getActivity(), getString(R.string.mpos_user_disconnect), getString(R.string.action_yes), getString(R.string.action_no), IDialogAction.MPOS_CONNECT_FAIL);
        }
    }
}
