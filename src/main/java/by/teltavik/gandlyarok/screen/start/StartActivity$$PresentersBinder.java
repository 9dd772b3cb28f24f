/*
 * Tells the Moxy MVP library how to fill StartActivity's presenter field. getPresenterFields
 * returns a single descriptor. Its providePresenter asks the activity for a presenter through
 * providesPresenter, and its bind writes the created or restored presenter back into the
 * activity's field.
 */
package by.teltavik.gandlyarok.screen.start;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

public class StartActivity$$PresentersBinder extends PresenterBinder<StartActivity> {
    @Override
    public List<PresenterField<StartActivity>> getPresenterFields() {
        // Capacity one matches the single annotated presenter field in StartActivity.
        List<PresenterField<StartActivity>> list = new ArrayList<>(1);
        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField<StartActivity> {
        public presenterBinder() {
            super("presenter", null, StartPresenter.class);
        }

        @Override
        public void bind(StartActivity target, MvpPresenter presenter) {
            target.presenter = (StartPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(StartActivity target) {
            return target.providesPresenter();
        }
    }
}
