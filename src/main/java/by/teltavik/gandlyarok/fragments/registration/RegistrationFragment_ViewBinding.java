/*
 * Binds RegistrationFragment's views and click handlers to a view hierarchy, and undoes that in
 * unbind. The constructor looks up the message text, the code field and the resend button. It
 * attaches debounced click listeners to the resend, confirm and cancel buttons, which call the
 * fragment's handler methods. Each clicked view is kept in a field so unbind can detach its
 * listener.
 */
package by.teltavik.gandlyarok.fragments.registration;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.ui.EditorField;

public class RegistrationFragment_ViewBinding implements Unbinder {
  private RegistrationFragment target;

  private View view7f09003b;

  private View view7f09003a;

  private View view7f090039;

  @UiThread
  public RegistrationFragment_ViewBinding(final RegistrationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type. The string names the field in that error.
    target.textViewMessage = Utils.findRequiredViewAsType(source, R.id.text_view_message, "field 'textViewMessage'", TextView.class);
    target.editTextCode = Utils.findRequiredViewAsType(source, R.id.edit_text_code, "field 'editTextCode'", EditorField.class);
    // One lookup of button_resend serves both the buttonResendSms field and its click listener.
    view = Utils.findRequiredView(source, R.id.button_resend, "field 'buttonResendSms' and method 'buttonResendClick'");
    target.buttonResendSms = Utils.castView(view, R.id.button_resend, "field 'buttonResendSms'", Button.class);
    view7f09003b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonResendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_confirm, "method 'buttonConfirmClick'");
    view7f09003a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonConfirmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'buttonCancelClick'");
    view7f090039 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistrationFragment target = this.target;
    // A second unbind call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewMessage = null;
    target.editTextCode = null;
    target.buttonResendSms = null;

    // Removing the listeners drops their references to the fragment, so the buttons cannot call
    // its handlers after unbinding.
    view7f09003b.setOnClickListener(null);
    view7f09003b = null;
    view7f09003a.setOnClickListener(null);
    view7f09003a = null;
    view7f090039.setOnClickListener(null);
    view7f090039 = null;
  }
}
