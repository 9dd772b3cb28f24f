/*
 * Builds a labelled drop-down field from R.layout.field_spinner with an icon, a header, a Spinner
 * and an error line. When the Spinner loses focus, checkError asks the optional IValidator about
 * the selected item's text. It then sets the error text and the Spinner background. Every
 * selection the Spinner reports runs the optional INextAction. The adapter, validator and next
 * action are supplied after construction.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

public class SpinnerField extends LinearLayout {

    public interface INextAction {

        /**
         * Runs after the Spinner reports a selection; set through setNextAction.
         */
        void process();
    }

    protected final ImageView iIcon;

    protected final TextView tHeader;
    protected final TextView tError;

    protected final Spinner sValue;

    /**
     * True while an error message is shown; setError keeps it in step with the error line's
     * visibility.
     */
    protected boolean showError = false;

    protected INextAction next = null;

    protected IValidator validator = null;

    public SpinnerField(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root the inflated children are attached to this LinearLayout, which is
        // what lets the findViewById calls below find them.
        li.inflate(R.layout.field_spinner, this);

        // −1 means no icon attribute was found; only positive resource ids are applied.
        int iconID = -1;
        String header = null;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Field);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {

            int attr = a.getIndex(i);
            switch (attr) {

                // Both Field_android_src and Field_icon_res set the icon, and the later one in the
                // attribute set wins. Field_img_size is accepted and ignored.
                case R.styleable.Field_android_src:
                    iconID = a.getResourceId(attr, iconID);
                    break;
                case R.styleable.Field_header:
                    header = a.getString(attr);
                    break;
                case R.styleable.Field_icon_res:
                    iconID = a.getResourceId(attr, iconID);
                    break;
                case R.styleable.Field_img_size:
                    break;
                default:
                    L.e("Unknown attribute for " + SpinnerField.class.getSimpleName() + ": " + attr);
                    break;
            }
        }
        a.recycle();

        iIcon = (ImageView) findViewById(R.id.icon);
        if (iconID > 0) {
            iIcon.setImageResource(iconID);
        } else {
            L.w("Missed icon for " + SpinnerField.class.getSimpleName());
        }

        tHeader = (TextView) findViewById(R.id.header);
        tHeader.setText(header);

        tError = (TextView) findViewById(R.id.error);
        tError.setText(null);
        // INVISIBLE keeps the error line's space in the layout, so showing an error later does not
        // shift the field.
        tError.setVisibility(View.INVISIBLE);

        sValue = (Spinner) findViewById(R.id.value);

        sValue.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the Spinner, not on each selection.
                if (!hasFocus) {
                    checkError();
                }
            }
        });

        sValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made through setValue reach this callback as well as user picks.
                if (next != null) {
                    next.process();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    public void setAdapter(SpinnerAdapter adapter) {
        sValue.setAdapter(adapter);
    }

    public void setNextAction(INextAction next) {
        this.next = next;
    }

    public void setValidator(IValidator validator) {
        this.validator = validator;
    }

    /**
     * Returns true and shows the message when the validator returns one. Otherwise it clears any
     * error and returns false, which also happens when no validator is set.
     */
    public boolean checkError() {
        if (validator != null) {
            String error = validator.validate(getValue());
            if (error != null) {
                setError(error);
                return true;
            }
        }

        setError(null);
        return false;
    }

    protected void setError(String error) {
        showError = error != null;
        tError.setText(error);
        tError.setVisibility(!showError ? View.INVISIBLE : View.VISIBLE);

        // Padding is saved first because setBackgroundResource replaces it with the padding of the
        // new drawable.
        int padB = sValue.getPaddingBottom();
        int padT = sValue.getPaddingTop();
        int padR = sValue.getPaddingRight();
        int padL = sValue.getPaddingLeft();
        // The error background wins. Otherwise a non-empty selected value gets the normal selector
        // and an empty one gets the empty selector.
        sValue.setBackgroundResource(showError ? R.drawable.editor_bg_selector_error : getValue().length() > 0 ? R.drawable.editor_bg_selector : R.drawable.editor_bg_selector_empty);
        sValue.setPadding(padL, padT, padR, padB);
        sValue.invalidate();
    }

    /**
     * The value is the selected item's toString(), or an empty string when nothing is selected.
     */
    public String getValue() {
        Object item = sValue.getSelectedItem();
        return item != null ? item.toString() : "";
    }

    /**
     * The argument is an adapter position handed to setSelection, not a text value.
     */
    public void setValue(int value) {
        sValue.setSelection(value);
    }
}
