/*
 * Connects the fragment's single presenter field to the MVP library. getPresenterFields returns
 * one entry. Its bind method casts the supplied presenter into RegistrationFragment.presenter. Its
 * providePresenter asks the fragment's own providePresenter, so the instance comes from the
 * injected Provider.
 */
package by.teltavik.gandlyarok.fragments.registration;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

public class RegistrationFragment$$PresentersBinder extends PresenterBinder<RegistrationFragment> {
	@Override public List<PresenterField<RegistrationFragment>> getPresenterFields() {
		List<PresenterField<RegistrationFragment>> presenters = new ArrayList<>(1);
		presenters.add(new presenterBinder());

		return presenters;
	}
	public class presenterBinder extends PresenterField<RegistrationFragment> {
		public presenterBinder() {
			super("presenter", null, RegistrationPresenter.class);
		}

		@Override
		public void bind(RegistrationFragment target, MvpPresenter presenter) {
			// The cast relies on the library passing back the presenter that this field's
			// providePresenter produced, which is a RegistrationPresenter.
			target.presenter = (RegistrationPresenter)presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(RegistrationFragment delegated) {
			return delegated.providePresenter();
		}
	}
}
