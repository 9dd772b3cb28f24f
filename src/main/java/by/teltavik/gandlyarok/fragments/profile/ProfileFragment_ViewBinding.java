/*
 * Binds ProfileFragment's four view fields to views in the inflated layout by id, and clears them
 * again on unbind. findRequiredViewAsType fails if an id is missing or has the wrong type, and
 * names the field in its message.
 */
package by.teltavik.gandlyarok.fragments.profile;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.ui.EditorField;

public class ProfileFragment_ViewBinding implements Unbinder {
    private ProfileFragment target;

    @UiThread
    public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
        this.target = target;

        target.contractView = Utils.findRequiredViewAsType(source, R.id.contract, "field 'contractView'", EditorField.class);
        target.phoneView = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneView'", EditorField.class);
        target.buttonNext = Utils.findRequiredViewAsType(source, R.id.next, "field 'buttonNext'", Button.class);
        target.textViewInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'textViewInfo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields lets the fragment's null checks in showKeyboard and hideKeyboard
        // skip work after unbind.
        target.contractView = null;
        target.phoneView = null;
        target.buttonNext = null;
        target.textViewInfo = null;
    }
}
