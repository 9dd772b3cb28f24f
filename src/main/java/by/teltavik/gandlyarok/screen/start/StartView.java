/*
 * Declares the calls that can be made on the start screen, on top of those inherited from
 * BaseView. With the class-level OneExecutionStateStrategy annotation, each method runs once on
 * each attached view. If no view is attached, the call runs once on the next attach.
 */
package by.teltavik.gandlyarok.screen.start;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.BaseView;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The interface-level annotation covers each method declared here that has none of its own, so a
 * new method added here gets the same one-shot replay.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface StartView extends BaseView {

  void setTitle(int titleId);

  void setTitle(CharSequence title);

  void showHomeButton(boolean show);

  void next(Fragment fragment);

  void showDialog(String messageText);

  void showAskDialog(String messageText, int actionId);

  void showDialog(String messageText, int actionId, boolean isCancelable);

  void sendMCA(MCA mca, boolean isBackground);

  void superBack(Fragment fragment);

  void superOnOk(int type);

  void finish();

  void showProgress(boolean show);

  void hideKeyboard();

  void openProfileFragmentIfNeeded();

  void hideApp();

  @Override
  void showActivityForResult(Intent intent, int reqCode);

  void returnResult(Intent intent);
}
