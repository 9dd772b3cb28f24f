/*
 * Describes NewHomeActivity's one presenter field to the MVP library: the field is named presenter
 * and has type HomePresenter, an instance is written into it by bind, and a new one is obtained
 * from the activity's providesPresenter.
 */
package by.teltavik.gandlyarok.screen.home;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

/**
 * Хранитель и заполнитель презентеров
 */
public class NewHomeActivity$$PresentersBinder extends PresenterBinder<NewHomeActivity> {

    public class presenterBinder extends PresenterField<NewHomeActivity> {
        public presenterBinder() {
            // The tag "presenter" and the HomePresenter class given here identify this field to
            // the library.
            super("presenter", null, HomePresenter.class);
        }

        @Override
        public void bind(NewHomeActivity target, MvpPresenter presenter) {
            // The cast only holds if the library passes the HomePresenter it built from
            // providePresenter.
            target.presenter = (HomePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(NewHomeActivity target) {
            return target.providesPresenter();
        }
    }

    @Override
    public List<PresenterField<NewHomeActivity>> getPresenterFields() {
        // Capacity 1 matches the single presenter field added below.
        List<PresenterField<NewHomeActivity>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }
}
