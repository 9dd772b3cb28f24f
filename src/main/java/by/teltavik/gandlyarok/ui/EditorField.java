/*
 * Compound form field that inflates an icon, a header, a counter, a text box and an error label,
 * then configures them from XML attributes and validates the entered text. The constructor reads
 * the attributes, then adds text watchers in a fixed order: the optional amount or phone formatter
 * from setFilter, then the optional line limit, the optional character counter and finally the
 * error watcher. Validation goes through checkError, which applies the mandatory rule and then the
 * optional IValidator, and passes the result to setError. The showError flag that setError sets
 * makes the error watcher recheck on every edit until the message clears. The static helpers parse
 * and reformat amount strings and need no instance.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class EditorField extends LinearLayout {

    /**
     * Decimal separator that the amount formatter emits; the two longer suffixes are partial
     * fractions that the amount watcher puts back when formatting has dropped them.
     */
    public static final String POINT = ".";
    public static final String POINT_ZERO = POINT + "0";
    public static final String POINT_ZERO_ZERO = POINT_ZERO + "0";

    /**
     * Parts of the phone layout and of amount parsing: a comma typed as a decimal mark becomes
     * POINT, and SPACE, the grouping separator, is stripped before parsing.
     */
    public static final String PLUS = "+";
    public static final String COMMA = ",";
    public static final String SPACE = " ";


    /**
     * Callback run when the keyboard's Done or Next action fires in this field.
     */
    public interface INextAction {
        void process();
    }


    final protected ImageView iIcon;
    final protected TextView tHeader;
    final protected TextView tCounter;
    final protected AppCompatEditText eValue;
    final protected TextView tError;

    /**
     * When true, an empty value fails checkError and the header gets the mandatory postfix.
     */
    protected boolean mandatory = false;
    /**
     * Optional extra check run by checkError after the mandatory rule; a non-null message from it
     * is shown as the error.
     */
    protected IValidator validator = null;
    /**
     * True while an error message is shown and set only by setError; while true, every text change
     * reruns checkError, so the message clears as soon as the input becomes valid.
     */
    protected boolean showError = false;
    /**
     * Header text, also used as the hint; the constructor turns a missing header into an empty
     * string so the mandatory postfix is never appended to null.
     */
    protected String header = null;
    protected INextAction next = null;

    /**
     * Set by setPhoneFilter; makes the focus listener prefill and clear the phone prefix.
     */
    private boolean isPhoneFilter = false;


    /**
     * Removes the constructor's focus listener, which also ends validation on focus loss and the
     * phone prefix handling.
     */
    public void removeFocusListener(){
        eValue.setOnFocusChangeListener(null);
    }

    public void setNextAction(INextAction action) {
        next = action;
    }

    public void setValidator(IValidator v) {
        validator = v;
    }

    /**
     * Returns true and shows a message when the value fails. The mandatory check comes first, so
     * an empty required field shows the required-field message and the validator is not asked. On
     * success the error is cleared, which also restores the normal background.
     */
    public boolean checkError() {
        if (mandatory && TextUtils.isEmpty(getValue())) {
            setError(getResources().getString(R.string.error_field_required));
            return true;
        }
        if (validator != null) {
            String msg = validator.validate(getValue());
            if (msg != null) {
                setError(msg);
                return true;
            }
        }
        setError(null);
        return false;
    }

    /**
     * Each local below keeps its default (-1, false, 0 or TYPE_NULL) to mean "not set"; the views
     * are configured only after the TypedArray is recycled.
     */
    public EditorField(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.field_editor, this);
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.Field);
        // init attributes
        String filter = null;
        String errH = null;
        int iconId = -1;
        int img_gravity = -1;
        int img_top = -1;
        int maxLines = -1;
        boolean singleLine = false;
        boolean counter_enabled = false;
        int counter_max = -1;
        int minHeight = -1;
        // Only attributes actually present in the XML are visited, so every other local keeps its
        // default.
        int len = a.getIndexCount();
        int maxLength = -1;
        int inputType = InputType.TYPE_NULL;
        int imeOptions = 0;
        for (int i = 0; i < len; i++) {
            int ix = a.getIndex(i);
            switch (ix) {
                case R.styleable.Field_android_src:
                    iconId = a.getResourceId(ix, iconId);
                    break;
                case R.styleable.Field_android_minHeight:
                    minHeight = a.getDimensionPixelSize(ix, -1);
                    break;
                case R.styleable.Field_android_maxLines:
                    maxLines = a.getInt(ix, maxLines);
                    break;
                case R.styleable.Field_android_singleLine:
                    singleLine = a.getBoolean(ix, singleLine);
                    break;
                case R.styleable.Field_android_maxLength:
                    maxLength = a.getInt(ix, maxLength);
                    break;
                case R.styleable.Field_android_inputType:
                    inputType = a.getInt(ix, inputType);
                    break;
                case R.styleable.Field_android_imeOptions:
                    imeOptions = a.getInt(ix, imeOptions);
                    break;
                case R.styleable.Field_counter_enabled:
                    counter_enabled = a.getBoolean(ix, counter_enabled);
                    break;
                case R.styleable.Field_counter_max:
                    counter_max = a.getInt(ix, counter_max);
                    break;
                case R.styleable.Field_filter:
                    filter = a.getString(ix);
                    break;
                case R.styleable.Field_header:
                    header = a.getString(ix);
                    break;
                case R.styleable.Field_header_error:
                    errH = a.getString(ix);
                    break;
                case R.styleable.Field_header_mandatory:
                    mandatory = a.getBoolean(ix, false);
                    break;
                // Same target as Field_android_src; if both are set, the one read later wins.
                case R.styleable.Field_icon_res:
                    iconId = a.getResourceId(ix, iconId);
                    break;
                case R.styleable.Field_img_gravity:
                    img_gravity = a.getInt(ix, img_gravity);
                    break;
                case R.styleable.Field_img_size:
                    // known attribute, not used here
                    break;
                case R.styleable.Field_img_top:
                    img_top = a.getDimensionPixelSize(ix, -1);
                    break;
                // Any attribute of the Field styleable that is not handled above ends up in this
                // branch.
                default:
                    L.e("Unknown attribute for " + EditorField.class.getSimpleName() + ": " + ix);
                    break;
            }
        }
        a.recycle();

        iIcon = findViewById(R.id.icon);
        // Resource ids are positive, so the -1 default means no icon attribute was given and the
        // layout's own image stays.
        if (iconId > 0) {
            iIcon.setImageResource(iconId);
        } else {
            L.w("Missed icon for " + EditorField.class.getSimpleName());
        }
        // Gravity and top margin go into the icon's existing params, which must be
        // LinearLayout.LayoutParams from the inflated layout for the cast to succeed.
        if (img_gravity > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iIcon.getLayoutParams();
            params.gravity = img_gravity;
            iIcon.setLayoutParams(params);
        }
        if (img_top > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iIcon.getLayoutParams();
            params.topMargin = img_top;
            iIcon.setLayoutParams(params);
        }
        tHeader = findViewById(R.id.header);
        tCounter = findViewById(R.id.counter);
        tCounter.setVisibility(View.GONE);
        eValue = findViewById(R.id.value);
        eValue.setSingleLine(singleLine);
        // Clears the text before any formatter or counter watcher is attached, so they all start
        // from an empty field.
        eValue.setText(null);
        eValue.setHint(header);
        eValue.setInputType(inputType);
        eValue.setImeOptions(imeOptions);
        // The formatter watchers are added first, so they come before the line, counter and error
        // watchers in the listener list.
        setFilter(filter);
        // setFilters replaces the whole filter array, so the length limit becomes the only
        // InputFilter; the amount and phone formatters are TextWatchers and are not affected.
        if (maxLength >= 0) {
            eValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // A value of 0 passes this test and calls setMaxLines(0), but the trimming watcher inside
        // maxLines acts only on positive limits.
        if (maxLines >= 0) {
            maxLines(maxLines);
        }
        // A counter_max that was not given stays -1, which shows the plain length with no limit.
        if (counter_enabled) {
            enableCounter(counter_max);
        }
        if (minHeight > 0) {
            eValue.setMinHeight(minHeight);
        }
        // This must happen before setErrorController, whose updateHeader joins header with the
        // postfix.
        if (header == null) {
            header = "";
        }
        // Needs tHeader, which is assigned above; its watcher reads tError only on later edits,
        // and by then tError is assigned below.
        setErrorController();
        tError = findViewById(R.id.error);
        tError.setText(errH);
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when an
        // error appears.
        tError.setVisibility(View.INVISIBLE);
        eValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean gainFocus) {
                // On losing focus, a phone field that holds only the prefilled prefix is emptied
                // first, so a required phone field is reported as empty instead of passing with
                // just the prefix.
                if (!gainFocus) {
                    if (isPhoneFilter && eValue.getText().toString().trim().equals("+375")) {
                        eValue.setText("");
                    }
                    checkError();
                } else {
                    // On gaining focus, an empty phone field gets the prefix; the phone watcher
                    // reformats it into the same five characters, "+", three digits and a space.
                    if(isPhoneFilter && eValue.getText().toString().length()==0) {
                        eValue.setText("+375 ");
                        // The cursor is set after the prefix by a task posted 50 ms later, so it
                        // runs after this focus callback has returned; index 5 is the end of the
                        // five-character prefix.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                eValue.setSelection(5);
                            }
                        }, 50);
                    }
                }
            }
        });
        eValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done and Next run the callback; other actions, or a null callback, do
                // nothing.
                if (next != null) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                        case EditorInfo.IME_ACTION_NEXT:
                            next.process();
                            break;
                    }
                }
                // Returning false leaves the action unconsumed, so the platform's default
                // handling, such as moving focus for Next, still runs.
                return false;
            }
        });
    }


    /**
     * Compares the filter name with two string resources; a null filter does nothing, and any
     * other name installs no formatter.
     */
    public void setFilter(String filter) {
        if (getContext().getString(R.string.input_filter_amount).equals(filter)) {
            setAmountPointFilter();
        } else if (getContext().getString(R.string.input_filter_phone).equals(filter)) {
            setPhoneFilter();
        } else if (filter != null) {
            L.e("Unknown filter for " + EditorField.class.getSimpleName() + ": " + filter);
        }
    }

    /**
     * The background is picked from three selectors (error, filled, empty), so clearing an error
     * also has to swap the background back.
     */
    protected void setError(String msg) {
        showError = (msg != null);
        tError.setText(msg);
        tError.setVisibility(showError ? View.VISIBLE : View.INVISIBLE);
        // setBackgroundResource applies the new drawable's own padding, so the current padding is
        // saved here and put back after the swap.
        int pb = eValue.getPaddingBottom();
        int pt = eValue.getPaddingTop();
        int pr = eValue.getPaddingRight();
        int pl = eValue.getPaddingLeft();
        eValue.setBackgroundResource(showError ? R.drawable.editor_bg_selector_error : (getValue().length() > 0 ? R.drawable.editor_bg_selector : R.drawable.editor_bg_selector_empty));
        eValue.setPadding(pl, pt, pr, pb);
        eValue.invalidate();
    }

    public String getValue() {
        return eValue.getText().toString();
    }

    public void setSelectAll() {
        eValue.selectAll();
    }

    public void setValue(String value) {
        eValue.setText(value);
    }

    /**
     * After 200 ms, sends a synthetic down and up touch at the text box's top-left corner so it
     * reacts as if tapped, then selects all of its text.
     */
    public void setFocusAndSelectAll() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long downTime = SystemClock.uptimeMillis();
                long eventTime = downTime;
                MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
                eValue.dispatchTouchEvent(motionEvent);
                downTime = SystemClock.uptimeMillis();
                eventTime = downTime;
                motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                eValue.dispatchTouchEvent(motionEvent);
                setSelectAll();
            }
        };
        eValue.postDelayed(runnable, 200);
    }

    /**
     * The header shows the postfix at once whenever the flag is true, even if there is already
     * text; the error watcher removes it on the next edit that leaves text.
     */
    public void setMandatory(boolean b) {
        mandatory = b;
        updateHeader();
    }

    private void updateHeader() {
        tHeader.setText(mandatory ? (header + getResources().getString(R.string.mandatory_postfix)) : header);
    }

    private void setErrorController() {
        updateHeader();
        eValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // While mandatory, the postfix follows the text: shown when the field is empty and
                // removed once anything is typed.
                if (mandatory) {
                    tHeader.setText((s.toString().length() > 0) ? header : (header + getResources().getString(R.string.mandatory_postfix)));
                }
                // Errors are rechecked live only after one has been shown, so a first pass of
                // typing shows no error until focus leaves or checkError is called.
                if (showError) {
                    checkError();
                }
            }
        });
    }

    /**
     * Keeps the text within maxLines rendered lines: whenever an edit makes the layout taller, the
     * last character of the text is deleted, not the one at the cursor.
     */
    private void maxLines(final int maxLines) {
        eValue.setMaxLines(maxLines);
        eValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // getLayout() is null before the first layout pass, so nothing is trimmed until
                // then; the deletion changes the Editable and fires this watcher again, which
                // checks the line count once more.
                if (maxLines > 0 && eValue.getLayout() != null && eValue.getLayout().getLineCount() > maxLines) {
                    eValue.getText().delete(eValue.getText().length() - 1, eValue.getText().length());
                }
            }
        });
    }

    /**
     * Shows "length/max", or only the length when max is negative, and cuts off any text beyond
     * max.
     */
    private void enableCounter(final int max) {
        tCounter.setVisibility(View.VISIBLE);
        int len = eValue.getText().length();
        tCounter.setText(String.valueOf(len) + (max < 0 ? "" : ("/" + max)));
        tCounter.invalidate();
        eValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                String t = s.toString();
                int l = t.length();
                // a negative max means no limit
                if (max >= 0 && l > max) {
                    // Example with max 10: a paste that makes 12 characters with the cursor at 12
                    // keeps the first 10 and puts the cursor at 10; setText fires this watcher
                    // again, which takes the else branch and shows 10/10.
                    String ns = t.substring(0, max);
                    int selectionStart = eValue.getSelectionStart();
                    if (selectionStart > max) {
                        selectionStart = max;
                    } else if (selectionStart > ns.length()) {
                        selectionStart = ns.length();
                    }
                    eValue.setText(ns);
                    eValue.setSelection(selectionStart);
                } else {
                    l = t.length();
                    tCounter.setText(String.valueOf(l) + (max < 0 ? "" : ("/" + max)));
                    tCounter.invalidate();
                }
            }
        });
    }

    /**
     * Reformats the amount on every edit into grouped digits with at most two decimals; for
     * example, typing 4 after "123" gives "1 234".
     */
    private void setAmountPointFilter() {
        eValue.addTextChangedListener(new TextWatcher() {

            // Set just before this watcher's own setText, so the nested onTextChanged that setText
            // causes returns at once and the formatting does not recurse.
            private boolean isSelfCall = false;
            // Count of characters to the right of the cursor; after reformatting, the cursor is
            // put back the same distance from the end, because grouping spaces change only the
            // length ahead of it. For example, "1234" with the cursor at the end has 0, so after
            // "1 234" the cursor is at 5.
            private int cursorComplement;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorComplement = s.length() - eValue.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isSelfCall) {
                    isSelfCall = false;
                    return;
                }
                if (eValue.getText().length() > 0) {
                    // Spaces are stripped and a comma is read as the decimal mark before parsing,
                    // so "1 234,5" becomes "1234.5".
                    String t = eValue.getText().toString().replaceAll(SPACE, "");
                    t = t.replaceAll(COMMA, POINT);
                    // These flags keep a fraction the user is still typing: "12.", "12.0" and
                    // "12.00" all format to "12", so the point, ".0" or ".00" is appended again.
                    boolean isZeroPoint = t.endsWith(POINT);
                    boolean isZeroPointZero = t.endsWith(POINT_ZERO);
                    boolean isZeroPointZeroZero = t.endsWith(POINT_ZERO_ZERO);
                    String ns = formatAmountPoint(t);
                    // A null result means the text could not be parsed even without its last
                    // character; the text is then left as typed.
                    if (ns != null) {
                        if (isZeroPoint && !ns.contains(POINT)) {
                            ns += POINT;
                        } else if (isZeroPointZero && !ns.endsWith(POINT_ZERO)) {
                            ns += POINT_ZERO;
                        } else if (isZeroPointZeroZero && !ns.endsWith(POINT_ZERO_ZERO)) {
                            ns += POINT_ZERO_ZERO;
                        }
                        isSelfCall = true;
                        eValue.setText(ns);
                        try {
                            // If the complement is larger than the new text, the index is
                            // negative, and the catch puts the cursor at the end instead.
                            eValue.setSelection(eValue.getText().length() - cursorComplement);

                        } catch (IndexOutOfBoundsException ex) {
                            L.e(ex);
                            eValue.setSelection(eValue.getText().length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Parses value, which must already use "." and contain no spaces, truncates toward zero to two
     * decimals, and prints it with space-separated thousands and no trailing zeros: "1234.567"
     * gives "1 234.56" and "1234.50" gives "1 234.5". If parsing fails, it tries once more without
     * the last character, so "12a" gives "12"; if that also fails, as it does for empty input, it
     * returns null.
     */
    public static String formatAmountPoint(String value) {
        BigDecimal bd;
        try {
            bd = new BigDecimal(value);
        } catch (NumberFormatException ex) {
            L.e(ex);
            try {
                bd = new BigDecimal(value.substring(0, value.length() == 0 ? 0 : value.length() - 1));
            } catch (NumberFormatException ex1) {
                L.e(ex);
                return null;
            }
        }
        // Setting the separators explicitly keeps them independent of the device locale: "." for
        // decimals, and for grouping a plain space that matches the SPACE stripped before
        // reparsing.
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator((POINT).charAt(0));
        symbols.setGroupingSeparator(' ');

        DecimalFormat df = new DecimalFormat("#,##0.##", symbols);
        df.setGroupingSize(3);
        return df.format(bd.setScale(2, RoundingMode.DOWN));
    }

    /**
     * Turns a user-entered amount (spaces dropped, comma as decimal mark) into a BigDecimal at the
     * scale it was typed with, using the same one-character retry as formatAmountPoint; null,
     * empty or unparseable input gives null.
     */
    public static BigDecimal toCurrencyUnits(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        value = value.replaceAll(SPACE, "");
        value = value.replaceAll(COMMA, POINT);
        BigDecimal bd;
        try {
            bd = new BigDecimal(value);
        } catch (NumberFormatException ex) {
            L.e(ex);
            try {
                bd = new BigDecimal(value.substring(0, value.length() == 0 ? 0 : value.length() - 1));
            } catch (NumberFormatException ex1) {
                L.e(ex);
                return null;
            }
        }
        return bd;
    }

    /**
     * Truncates to currencyCoefficient decimals; for example, "1 234,567" with 2 gives 1234.56.
     */
    public static BigDecimal toCurrencyUnitsAsBigDecimal(String value, int currencyCoefficient) {
        BigDecimal bd = toCurrencyUnits(value);
        if (bd != null) {
            return bd.setScale(currencyCoefficient, RoundingMode.DOWN);
        }
        return null;
    }

    /**
     * String form of the smallest-unit value, or null when the input does not parse.
     */
    public static String toMinCurrencyUnits(String value, int currencyCoefficient) {
        BigDecimal bd = toMinCurrencyUnitsAsBigDecimal(value, currencyCoefficient);
        if (bd != null) {
            return bd.toString();
        }
        return null;
    }

    /**
     * Converts to smallest units by moving the point right by currencyCoefficient and dropping any
     * remaining fraction; for example, "12.345" with 2 gives 1234.
     */
    public static BigDecimal toMinCurrencyUnitsAsBigDecimal(String value, int currencyCoefficient) {
        BigDecimal bd = toCurrencyUnits(value);
        if (bd != null) {
            return bd.movePointRight(currencyCoefficient).setScale(0, RoundingMode.DOWN);
        }
        return null;
    }

    public static String toMaxCurrencyUnits(String value, int currencyCoefficient) {
        BigDecimal bd = toMaxCurrencyUnitsAsBigDecimal(value, currencyCoefficient);
        if (bd != null) {
            return bd.toString();
        }
        return null;
    }

    /**
     * The reverse direction: reads value as a count of smallest units and moves the point left;
     * for example, "1234" with 2 gives 12.34, and "1234.9" also gives 12.34 after truncation.
     */
    public static BigDecimal toMaxCurrencyUnitsAsBigDecimal(String value, int currencyCoefficient) {
        BigDecimal bd = toCurrencyUnits(value);
        if (bd != null) {
            return bd.movePointLeft(currencyCoefficient).setScale(currencyCoefficient, RoundingMode.DOWN);
        }
        return null;
    }

    /**
     * Lays out the digits as "+", a group of three, a group of two and the rest, keeping at most
     * 12 digits; for example, the digits 123456789012 show as "+123 45 6789012".
     */
    private void setPhoneFilter() {
        isPhoneFilter = true;
        // Neither overridden callback calls super, so this formatting replaces the base watcher's
        // own work in afterTextChanged.
        eValue.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {

            private boolean isSelfCall = false;
            // True when the last edit removed more characters than it inserted; it controls the
            // cursor adjustment below.
            private boolean isBackspacing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isBackspacing = (count > after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the afterTextChanged fired by this watcher's own setText.
                if (isSelfCall) {
                    isSelfCall = false;
                    return;
                }
                String t = s.toString();
                int length = t.length();
                if (length > 0) {
                    String ns = null;
                    // Every non-digit is dropped, so the "+" and spaces added earlier never pile
                    // up.
                    t = t.replaceAll("[^\\d]", "");
                    if (t.length() > 12) t = t.substring(0, 12);
                    if (t.length() >= 5) {
                        // +CCC XX XXXXXXX
                        ns = PLUS + t.substring(0, 3) + SPACE + t.substring(3, 5) + SPACE + t.substring(5);
                    } else if (t.length() >= 3) {
                        // +CCC X
                        ns = PLUS + t.substring(0, 3) + SPACE + t.substring(3);
                    } else if (t.length() >= 0) {
                        // +C or +CC
                        ns = PLUS + t;
                    }
                    if (ns != null) {
                        isSelfCall = true;
                        int selectionStart = eValue.getSelectionStart();
                        // Positions 1, 5 and 8 sit just after the "+" and the two spaces. Typing 4
                        // into "+123" leaves the cursor at 5, in front of the new digit in "+123
                        // 4", so it moves to 6. Deleting back to "+123 " with the cursor at 5
                        // moves it to 4, before the space.
                        if (isBackspacing && (selectionStart == 5 || selectionStart == 8)) {
                            selectionStart--;
                        } else if (!isBackspacing && (selectionStart == 1 || selectionStart == 5 || selectionStart == 8)) {
                            selectionStart++;
                        }
                        // ensure the cursor is not past the end of the string
                        selectionStart = (selectionStart > ns.length()) ? ns.length() : selectionStart;
                        eValue.setText(ns);
                        eValue.setSelection(selectionStart);
                    }
                }
            }

        });
    }
}
