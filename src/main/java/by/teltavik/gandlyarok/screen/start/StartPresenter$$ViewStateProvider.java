/*
 * Supplies the view state for StartPresenter by returning a new StartView$$State on each
 * getViewState call.
 */
package by.teltavik.gandlyarok.screen.start;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class StartPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new StartView$$State();
    }

}
