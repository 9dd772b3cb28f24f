/*
 * Tells Moxy how to create and attach ProfileFragment's single presenter. getPresenterFields
 * returns one field descriptor. Its providePresenter asks the fragment for an instance, and its
 * bind writes the instance Moxy hands back into the fragment's presenter field.
 */
package by.teltavik.gandlyarok.fragments.profile;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment$$PresentersBinder extends PresenterBinder<by.teltavik.gandlyarok.fragments.profile.ProfileFragment> {
    @Override
    public List<PresenterField<by.teltavik.gandlyarok.fragments.profile.ProfileFragment>> getPresenterFields() {
        List<PresenterField<by.teltavik.gandlyarok.fragments.profile.ProfileFragment>> list = new ArrayList<>(1);

        PresenterField presenterBinder = new presenterBinder();
        list.add(presenterBinder);

        return list;
    }

    public class presenterBinder extends PresenterField<by.teltavik.gandlyarok.fragments.profile.ProfileFragment> {
        public presenterBinder() {
            // The tag is "presenter" and the presenter id is null; ProfilePresenter.class is the
            // type the instance is registered under.
            super("presenter", null, ProfilePresenter.class);
        }

        @Override
        public void bind(by.teltavik.gandlyarok.fragments.profile.ProfileFragment target, MvpPresenter presenter) {
            // providePresenter returns a ProfilePresenter, so this cast matches what Moxy hands
            // back.
            target.presenter = (ProfilePresenter) presenter;
        }


        @Override
        public MvpPresenter<?> providePresenter(by.teltavik.gandlyarok.fragments.profile.ProfileFragment target) {
            return target.providePresenter();
        }
    }
}
