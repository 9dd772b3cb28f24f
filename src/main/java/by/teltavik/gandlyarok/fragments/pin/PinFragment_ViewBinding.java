/*
 * Butter Knife binding for PinFragment. The constructor looks up the annotated views in the
 * inflated layout, assigns them to the fragment's fields, and wires the next button to
 * onNextClick. unbind reverses this exactly once, clearing the fields and the click listener. The
 * PIN field is not bound here; the fragment finds it itself.
 */
package by.teltavik.gandlyarok.fragments.pin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.ui.EditorField;

public class PinFragment_ViewBinding implements Unbinder {
  private PinFragment target;

  /**
   * Keeps the next button so unbind can remove its listener.
   */
  private View view7f0900b7;

  @UiThread
  public PinFragment_ViewBinding(final PinFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has another type; the quoted text
    // names the field in that message.
    target.textViewInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'textViewInfo'", TextView.class);
    target.pinConfirmationView = Utils.findRequiredViewAsType(source, R.id.pin_confirmation, "field 'pinConfirmationView'", EditorField.class);
    target.imageViewFingerPrint = Utils.findRequiredViewAsType(source, R.id.image_view_pin_fingerprint, "field 'imageViewFingerPrint'", ImageView.class);
    target.textViewNotification = Utils.findRequiredViewAsType(source, R.id.text_view_pin_notification, "field 'textViewNotification'", TextView.class);
    target.textViewInfoMessage = Utils.findRequiredViewAsType(source, R.id.tex_view_info_message, "field 'textViewInfoMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next, "method 'onNextClick'");
    view7f0900b7 = view;
    // The debouncing listener drops clicks that follow one another too quickly, so a double tap
    // does not run next() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PinFragment target = this.target;
    // A second unbind fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewInfo = null;
    target.pinConfirmationView = null;
    target.imageViewFingerPrint = null;
    target.textViewNotification = null;
    target.textViewInfoMessage = null;

    view7f0900b7.setOnClickListener(null);
    view7f0900b7 = null;
  }
}
