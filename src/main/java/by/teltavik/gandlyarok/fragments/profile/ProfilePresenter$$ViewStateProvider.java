/*
 * Gives Moxy a new IProfileView$$State for ProfilePresenter, the object the presenter reaches
 * through getViewState().
 */
package by.teltavik.gandlyarok.fragments.profile;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class ProfilePresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new by.teltavik.gandlyarok.fragments.profile.IProfileView$$State();
    }
}
