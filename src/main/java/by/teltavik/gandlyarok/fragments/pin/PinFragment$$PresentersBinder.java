/*
 * Tells Moxy how to create and attach the presenter that PinFragment holds. Its one field binder
 * names the field "presenter", passes a null tag and writes the created presenter into the field
 * by a cast.
 */
package by.teltavik.gandlyarok.fragments.pin;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

public class PinFragment$$PresentersBinder extends PresenterBinder<PinFragment> {
    public class presenterBinder extends PresenterField<PinFragment> {
        public presenterBinder() {
            super("presenter", null, PinPresenter.class);
        }

        @Override
        public void bind(PinFragment target, MvpPresenter presenter) {
            target.presenter = (PinPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(PinFragment target) {
            // Creation goes through the fragment, so the instance comes from the injected provider
            // and not from a no-argument constructor.
            return target.providePresenter();
        }
    }

    @Override
    public List<PresenterField<PinFragment>> getPresenterFields() {
        List<PresenterField<PinFragment>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }
}
