/*
 * Settings screen that lets the selected user change currency, return permission,
 * transaction-detail display, report period, language and background-service mode, and offers
 * confirm dialogs for resetting the POS address, restoring defaults, and updating reader script or
 * firmware. Every control follows the same path: load the UserManager, take the selected User,
 * write one UiSettings value, and save. updateUI reads those stored values back into the widgets.
 * It runs once when the view is built and again after some changes, and it may recreate the
 * activity when the language changes. The widget fields are assigned in onCreateView, so updateUI,
 * resetPOS and reset need the view to exist first.
 */
package by.teltavik.gandlyarok.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.IOkAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.AskDialog;
import by.teltavik.gandlyarok.model.ParamNames;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.model.CurrencyItem;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.transfer.bluetooth.BluetoothController;
import by.teltavik.utils.L;

import java.util.List;

/**
 * Lint's NewApi check is suppressed for the whole class; the only version-specific behaviour is
 * guarded at runtime by the SDK check in onCreateView.
 */
@SuppressLint("NewApi")
public class SettingsFragment extends Fragment {
    private Spinner currency;
    private SwitchCompat allowReturn;
    private TextView allowReturnSubText;
    private SwitchCompat openAsDialog;
    private TextView openAsDialogSubText;
    private TextView address;
    private Spinner period;
    private Spinner languages;
    /**
     * Set to true only while updateUI sets the background switch from stored data, so its listener
     * does not treat that as a user change.
     */
    private boolean backgroundModeSwitchSilent = false;
    private Switch backgroundMode;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IOkAction, otherwise attaching fails at once with a
        // RuntimeException naming the context.
        if (!(context instanceof IOkAction)) {
            throw new RuntimeException(context.toString()
                    + " must implement" + IOkAction.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, but onCreateView runs again and
        // reassigns every widget field to the new views.
        setRetainInstance(true);
    }

    /**
     * Builds the spinner labels in the same order as the user's currency list, so a spinner
     * position is also an index into that list; an empty list gives an empty array.
     */
    private String[] getCurrencyList() {
        UserManager m = UserManager.load(getContext());
        User u = m.getSelectedUser();
        List<CurrencyItem> cl = u.getCurrencyLists();

        String[] currencyNames = new String[cl.size()];
        for (int i = 0; i < currencyNames.length; i++) {
            currencyNames[i] = cl.get(i).getCurrencyName();
        }
        return currencyNames;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings, container, false);
        currency = (Spinner) view.findViewById(R.id.currency);
        ArrayAdapter<String> ad = new ArrayAdapter<>(getContext(), R.layout.i_spinner_standart, getCurrencyList());
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currency.setAdapter(ad);
        currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UserManager m = UserManager.load(getContext());
                User u = m.getSelectedUser();
                List<CurrencyItem> cl = u.getCurrencyLists();
                // Maps the selected position back through the same currency list that built the
                // adapter, so both must come from the same stored order. Spinners also report
                // selections made in code, so this can save even when updateUI only restores a
                // value.
                u.getUiSettings().setCurrencyId(cl.get(currency.getSelectedItemPosition()).getCurrencyId());
                m.save(getContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        allowReturn = (SwitchCompat) view.findViewById(R.id.switch_return);
        allowReturn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle reloads and saves the manager itself rather than keeping a copy, so
                // every change is written through immediately.
                UserManager m = UserManager.load(getContext());
                User u = m.getSelectedUser();
                u.getUiSettings().setAllowReturn(isChecked);
                m.save(getContext());

                // Refreshes the subtext to match the new state; setting the switch to its current
                // value again does not fire this listener a second time.
                updateUI();
            }
        });
        allowReturnSubText = (TextView) view.findViewById(R.id.switch_return_subtext);

        openAsDialog = (SwitchCompat) view.findViewById(R.id.switch_item_as_dialog);
        openAsDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserManager m = UserManager.load(getContext());
                User u = m.getSelectedUser();
                u.getUiSettings().setTransactionDetailsAsDialog(isChecked);
                m.save(getContext());

                updateUI();
            }
        });
        openAsDialogSubText = (TextView) view.findViewById(R.id.switch_item_as_dialog_subtext);

        address = (TextView) view.findViewById(R.id.pos_address);
        ((TextView) view.findViewById(R.id.forgot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String posAddress = UserManager.load(getContext()).getSelectedUser().getUiSettings().getPOSAddress();
                // With no stored POS address there is nothing to reset, so no confirmation dialog
                // is shown.
                if (posAddress == null) {
                    return;
                }
                AskDialog.showNewInstance(getActivity(),
                        getResources().getString(R.string.settings_ask_reset_pos_address),
                        IDialogAction.RESET_POS_ADDRESS);
            }
        });

        period = (Spinner) view.findViewById(R.id.period);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getContext(),
                R.array.periods,
                R.layout.i_spinner_standart);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        period.setAdapter(adapter);
        period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserManager m = UserManager.load(getContext());
                User u = m.getSelectedUser();
                // The stored period is just the position in R.array.periods, so reordering that
                // array changes the meaning of saved values.
                u.getUiSettings().setPeriodIndex(period.getSelectedItemPosition());
                m.save(getContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        languages = (Spinner) view.findViewById(R.id.languages);
        adapter = ArrayAdapter.createFromResource(
                getContext(),
                R.array.languages,
                R.layout.i_spinner_standart);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languages.setAdapter(adapter);
        languages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserManager m = UserManager.load(getContext());
                User u = m.getSelectedUser();
                u.getUiSettings().setLanguageIndex(languages.getSelectedItemPosition());
                m.save(getContext());

                // A new language index can make updateUI recreate the activity, so this fragment's
                // view may be rebuilt right after this call.
                updateUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        backgroundMode = (Switch) view.findViewById(R.id.background_mode);
        View backgroundModeLayout = view.findViewById(R.id.backgroundModeLayout);

        // The background-mode option is only wired up on Android O and later; on older versions
        // its whole layout is hidden and the switch never saves anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            backgroundMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ignores changes made by updateUI, so restoring the stored state neither
                    // saves it again nor starts or stops the service.
                    if (backgroundModeSwitchSilent)
                        return;
                    UserManager m = UserManager.load(getContext());
                    User u = m.getSelectedUser();
                    u.getUiSettings().setEnableBackgroundService(isChecked);
                    m.save(getContext());

                    changeBackgroundServiceMode(isChecked);
                }
            });
        } else {
            backgroundModeLayout.setVisibility(View.GONE);

        }

        ((TextView) view.findViewById(R.id.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskDialog.showNewInstance(getActivity(),
                        getResources().getString(R.string.settings_ask_reset_to_default),
                        IDialogAction.DEFAULT_SETTINGS);
            }
        });


        // MPOS script update
        User m = UserManager.load(getContext()).getSelectedUser();
        View updateLayout = view.findViewById(R.id.updateLayout);
        L.d("Current ReaderType - " + m.getReaderType());
        // The script-update option appears only when the selected user's reader type is exactly
        // "Vi218Cless"; for any other value, including null, its layout is hidden.
        if ("Vi218Cless".equals(m.getReaderType())) {
            TextView updateMpos = (TextView) view.findViewById(R.id.updateMPOS);
            updateMpos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AskDialog.showNewInstance(getActivity(),
                            getResources().getString(R.string.settings_ask_update_script),
                            IDialogAction.UPDATE_POS_SCRIPT);
                }
            });
        } else {
            updateLayout.setVisibility(View.GONE);
        }

        // Firmware update
        View firmwareLayout = view.findViewById(R.id.firmwareLayout);
        // The firmware-update option appears only while the user's firmware status is true.
        if (m.getFirmwareStatus()) {
            TextView ictFirmware = (TextView) view.findViewById(R.id.updateFirmware);
            ictFirmware.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AskDialog.showNewInstance(getActivity(),
                            getResources().getString(R.string.settings_ask_update_firmware),
                            IDialogAction.UPDATE_FIRMWARE);
                }
            });
        } else {
            firmwareLayout.setVisibility(View.GONE);
        }

        // Fills every control from stored settings after all listeners are attached, so any
        // selection events this causes write back the same values.
        updateUI();

        return view;
    }

    private void updateUI() {
        UserManager m = UserManager.load(getContext());
        User u = m.getSelectedUser();
        // The currency spinner's position comes from the user's own index lookup, which has to
        // match the order used by getCurrencyList.
        currency.setSelection(u.findCurrentCurrencyIndex(u.getCurrency()));

        String param = UserManager.load(getContext()).getSelectedUser().getParam(ParamNames.RETURN_ENABLED);
        // Returns are offered only when the RETURN_ENABLED parameter is exactly "1". Otherwise the
        // switch is disabled and shows the "function disabled" text, and its checked state is left
        // as it was.
        if (!"1".equals(param)) {
            allowReturn.setEnabled(false);
            allowReturnSubText.setText(R.string.function_disable);
        } else {
            boolean isAllowedReturn = u.getUiSettings().isAllowReturn();
            allowReturn.setChecked(isAllowedReturn);
            allowReturnSubText.setText(isAllowedReturn ? R.string.settings_return_enable : R.string.settings_return_disable);

        }

        boolean asDialog = u.getUiSettings().isTransactionDetailsAsDialog();
        openAsDialog.setChecked(asDialog);
        openAsDialogSubText.setText(asDialog ? R.string.settings_item_separate : R.string.settings_item_in_item);

        String posAddress = u.getUiSettings().getPOSAddress();
        // A null address shows the "missing" placeholder instead of an empty field.
        address.setText(posAddress == null ? getString(R.string.settings_pos_address_missed) : posAddress);
        period.setSelection(u.getUiSettings().getPeriodIndex());
        languages.setSelection(u.getUiSettings().getLanguageIndex());
        // The flag must be set before setChecked and cleared after it, because the listener runs
        // synchronously inside setChecked.
        backgroundModeSwitchSilent = true;
        backgroundMode.setChecked(u.getUiSettings().isEnableBackgroundService());
        backgroundModeSwitchSilent = false;

        // Applies the stored language to the resources; a true result means the language changed
        // and the screen must be rebuilt to show it.
        boolean updated = User.updateLanguage(getResources(), u, getActivity().getApplicationContext());

        if (updated) { // recreate the activity so the new language is applied
            FragmentActivity ac = getActivity();
            // Only a BaseActivity host is recreated; any other host just gets an error log with a
            // stack trace, and the language is not applied on screen.
            if (ac instanceof BaseActivity) {
                ac.recreate();
            } else {
                L.e("Wrong fragment activity: " + L.trace());
            }
        }
    }

    /**
     * Starts or stops the app-wide service through the application object, which must be a
     * GOKApplication for the cast to succeed.
     */
    private void changeBackgroundServiceMode(boolean enableService) {
        GOKApplication application = (GOKApplication) getActivity().getApplication();
        if (enableService) {
            application.startApplicationService();
        } else {
            application.stopApplicationService();
        }
    }

    /**
     * Unpairs the Bluetooth device at the stored address, clears that address and saves, then
     * updates only the address label rather than running a full updateUI.
     */
    public void resetPOS() {
        UserManager m = UserManager.load(getContext());
        User u = m.getSelectedUser();
        String posAddress = u.getUiSettings().getPOSAddress();
        BluetoothController.unpairDevice(posAddress);

        u.getUiSettings().setPOSAddress(null);
        m.save(getContext());

        address.setText(R.string.settings_pos_address_missed);
    }

    /**
     * Replaces the user's UI settings with defaults and saves. It then refreshes every control,
     * which may also fire selection listeners and recreate the activity if the default language
     * differs.
     */
    public void reset() {
        UserManager m = UserManager.load(getContext());
        User u = m.getSelectedUser();
        u.resetUiSettings();
        m.save(getContext());

        updateUI();
    }
}
