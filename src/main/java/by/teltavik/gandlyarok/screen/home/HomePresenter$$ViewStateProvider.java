/*
 * Supplies Moxy with the view state for HomePresenter, building a new HomeView$$State on each
 * getViewState call.
 */
package by.teltavik.gandlyarok.screen.home;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class HomePresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new HomeView$$State();
    }

}
