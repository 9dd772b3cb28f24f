/*
 * Gives Moxy a fresh IPinView$$State for each PinPresenter, which records view commands and
 * replays them to attached views.
 */
package by.teltavik.gandlyarok.fragments.pin;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class PinPresenter$$ViewStateProvider extends ViewStateProvider {

  @Override
  public MvpViewState<? extends MvpView> getViewState() {
    return new IPinView$$State();
  }
}
