/*
 * Supplies the registration presenter's view state. Each getViewState call builds a new
 * IRegistrationView$$State instance.
 */
package by.teltavik.gandlyarok.fragments.registration;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class RegistrationPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new IRegistrationView$$State();
    }
}
