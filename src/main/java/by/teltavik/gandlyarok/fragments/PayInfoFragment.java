/*
 * Collects the amount, customer phone and purpose for a payment or refund, checks them, and hands
 * the resulting action to the host activity. onCreateView wires three EditorField inputs into a
 * focus chain (amount, then phone, then purpose) with validators. It then prefills them when the
 * fragment arguments decode to a template or deep-link action. The Next button and the purpose
 * field's next action both call next(), which normalizes the inputs and runs every field's error
 * check. Only when all checks pass does it build a RefundAction or PayAction and pass it to
 * INetAction.mpos; the static validators return an error string or null.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.DeepLinkAction;
import by.teltavik.gandlyarok.model.PayAction;
import by.teltavik.gandlyarok.model.RefundAction;
import by.teltavik.gandlyarok.model.TemplateAction;
import by.teltavik.gandlyarok.model.TransactionAction;
import by.teltavik.gandlyarok.model.TransactionActionFactory;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.gandlyarok.ui.IValidator;
import by.teltavik.utils.L;

import java.math.BigDecimal;

public class PayInfoFragment extends Fragment {

    private EditorField amountView;
    private EditorField phoneView;
    private EditorField purposeView;

    /**
     * Host activity captured in onAttach; next() depends on it to submit the built action.
     */
    private INetAction netAction;

    public static PayInfoFragment newInstance() {
        PayInfoFragment f = new PayInfoFragment();
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment object across configuration changes; onCreateView still runs again
        // and rebinds the three view fields.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot take the action, rather than failing later
        // inside next().
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement" + INetAction.class.getSimpleName());
        }
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.a_bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_pay_info, container, false);

        // The selected user supplies the currency exponent, the amount limits and whether a phone
        // is mandatory.
        final User user = UserManager.load(getContext()).getSelectedUser();
        // Decoded from the fragment arguments; its concrete type decides which prefill below
        // applies and is captured by the listeners that call next().
        final TransactionAction transactionAction =
                TransactionActionFactory.instance(getArguments());

        amountView = (EditorField) v.findViewById(R.id.amount);
        amountView.setValidator(new IValidator() {
            @Override
            public String validate(String value) {
                return validateAmount(getContext(), value, user);
            }
        });
        amountView.setNextAction(new EditorField.INextAction() {
            @Override
            public void process() {
                // phoneView is assigned further down, but this only runs on user input, after
                // onCreateView has returned.
                phoneView.requestFocus();
            }
        });

        phoneView = (EditorField) v.findViewById(R.id.phone);
        // Whether an empty phone is accepted depends on the selected user.
        phoneView.setMandatory(user.isPhoneMandatory());
        phoneView.setValidator(new IValidator() {
            @Override
            public String validate(String value) {
                return validatePhone(getContext(), value);
            }
        });
        phoneView.setNextAction(new EditorField.INextAction() {
            @Override
            public void process() {
                purposeView.requestFocus();
            }
        });

        purposeView = (EditorField) v.findViewById(R.id.purpose);
        // Purpose may be left empty.
        purposeView.setMandatory(false);
        purposeView.setValidator(new IValidator() {
            @Override
            public String validate(String value) {
                return validatePurpose(getContext(), value);
            }
        });
        purposeView.setNextAction(new EditorField.INextAction() {
            @Override
            public void process() {
                // Finishing the last field submits the form exactly as the Next button does.
                next(transactionAction);
            }
        });

        if (transactionAction instanceof TemplateAction) {
            HistTrnRec histTrnRec = ((TemplateAction) transactionAction).getTemplateTrn();
            // The template amount is converted with the user's currency exponent before display;
            // next() applies the reverse conversion with toMinCurrencyUnits.
            amountView.setValue(EditorField.toMaxCurrencyUnits(
                    histTrnRec.getTrnInf().getCurAmt().getAmt(),
                    user.getCurrency().getCurrencyExponent()));
            purposeView.setValue(histTrnRec.getTrnInf().getPurpose());
            String phone = histTrnRec.getTrnInf().getClientPhone();
            // A template phone of "0" is treated as absent and leaves the field empty.
            if (!"0".equals(phone)) {
                phoneView.setValue(phone);
            }
        } else if (transactionAction instanceof DeepLinkAction) {
            setFieldsFromDeepLinksAction((DeepLinkAction) transactionAction);
        }

        ((Button) v.findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next(transactionAction);
            }
        });

        return v;
    }

    /**
     * Copies the deep-link values into the fields unchanged; they are only checked when next()
     * runs.
     */
    private void setFieldsFromDeepLinksAction(DeepLinkAction deepLinkAction) {
        amountView.setValue(deepLinkAction.getAmount());
        phoneView.setValue(deepLinkAction.getPhone());
        purposeView.setValue(deepLinkAction.getPurpose());
    }

    /**
     * Normalizes the inputs, runs all field checks, and submits a new action built from the
     * entered values only if none fail.
     */
    private void next(TransactionAction transactionAction) {
        // Reloads the selected user rather than reusing the one captured in onCreateView.
        String amount = EditorField.toMinCurrencyUnits(amountView.getValue(),
                UserManager.load(getContext()).getSelectedUser().getCurrency().getCurrencyExponent());
        String purpose = purposeView.getValue();
        // Keeps digits only, e.g. "+375 (29) 123-45-67" becomes "375291234567".
        String phone = phoneView.getValue().replaceAll("[^\\d]", "");
        // a bare country code counts as no phone
        if (phone.equals("375")) {
            // Clears the field as well, so the error check below runs on an empty value rather
            // than on the bare code.
            phoneView.setValue("");
            phone = "";
        }
        String currency;
        // A deep link carries its own currency; every other action uses the selected user's
        // currency code.
        if (transactionAction instanceof DeepLinkAction) {
            currency = ((DeepLinkAction) transactionAction).getCurrency();
        } else {
            currency = UserManager.load(getContext()).getSelectedUser().getCurrency().getCurrencyCode();
        }

        EditorField field = null;
        boolean hasErrors = false;

        // All three checks always run; since later assignments overwrite field, focus lands on the
        // earliest invalid field in input order, amount before phone before purpose.
        if (purposeView.checkError()) {
            field = purposeView;
            hasErrors = true;
        }
        if (phoneView.checkError()) {
            field = phoneView;
            hasErrors = true;
        }
        if (amountView.checkError()) {
            field= amountView;
            hasErrors = true;
        }

        if (hasErrors) {
            field.requestFocus();
            return;
        }

        // Arguments are decoded again only to tell a refund from a payment; the new action carries
        // the entered values.
        TransactionAction trAction = TransactionActionFactory.instance(getArguments());

        if (trAction instanceof RefundAction) {
            trAction = new RefundAction(amount, currency, purpose, phone);
            L.i(String.format("Start refund: amount: %s, currency: %s, purpose: %s, phone: %s",
                    amount, currency, purpose, phone));
        } else {
            trAction = new PayAction(amount, currency, purpose, phone);
            L.i(String.format("Start pay: amount: %s, currency: %s, purpose: %s, phone: %s",
                    amount, currency, purpose, phone));
        }

        L.d("next button click netAction.mpos()" + this.getClass().getName());
        netAction.mpos(trAction);
    }

    /**
     * Returns null when valid, otherwise a message; null or empty input fails, otherwise the text
     * is converted with the currency exponent and compared inclusively against the user's limits.
     * For example, with a minimum of 1.00, an entry of 0.50 yields the minimum message, formatted
     * with that minimum and the currency code.
     */
    public static String validateAmount(Context context, String amount, User user) {
        String error = null;
        if ((amount == null) || (amount.length() == 0)) {
            error = context.getString(R.string.error_invalid_amount);
        } else {
            BigDecimal a = EditorField.toCurrencyUnitsAsBigDecimal(
                    amount, user.getCurrency().getCurrencyExponent());
            if (a.compareTo(user.getMinAmount()) < 0) {
                error = String.format(context.getString(R.string.error_invalid_amount_min),
                        user.getMinAmount().toString(), user.getCurrency().getCurrencyCode());
            } else if (a.compareTo(user.getMaxAmount()) > 0) {
                error = String.format(context.getString(R.string.error_invalid_amount_max),
                        user.getMaxAmount().toString(), user.getCurrency().getCurrencyCode());
            }
        }
        return error;
    }

    /**
     * Spaces are removed first; empty input passes here, and any other value must be 11 to 13
     * characters, e.g. "+375 29 1234567" becomes "+375291234567", 13 characters, and passes.
     */
    public static String validatePhone(Context context, String phone) {
        String error = null;
        phone = phone.replaceAll(" ", "");
        if ((phone != null) && (phone.length() != 0)) {
            if ((phone.length() <= 10) || (phone.length() >= 14)) {
                error = context.getString(R.string.error_invalid_phone);
            }
        }
        return error;
    }

    /**
     * Same length rule as validatePhone, applied without the null test.
     */
    public static String validatePhoneShort(Context context, String phone) {
        String error = null;
        phone = phone.replaceAll(" ", "");
        if (phone.length() != 0) {
            if ((phone.length() <= 10) || (phone.length() >= 14)) {
                error = context.getString(R.string.error_invalid_phone);
            }
        }
        return error;
    }

    public static String validatePurpose(Context context, String purpose) {
        String error = null;
        if ((purpose != null) && (purpose.length() < 0)) {
            error = context.getString(R.string.error_invalid_purpose);
        }
        return error;
    }
}
