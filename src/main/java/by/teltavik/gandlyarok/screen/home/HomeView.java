/*
 * Declares the calls the home screen view must handle; Moxy generates HomeView$$State from it to
 * queue and replay them.
 */
package by.teltavik.gandlyarok.screen.home;

import android.content.Intent;

import by.teltavik.gandlyarok.screen.base.BaseView;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * This strategy applies to every method here, so each call is delivered once and is not replayed
 * after re-attach.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface HomeView extends BaseView {

    void updateHistory();
    void onUpdateHistoryCash();

    void showDialog(String messageText);

    void setTextInfo(String infoText);

    void showProgress(boolean show);
    void hideKeyboard();

    void finish();
    void hideApp();
    void refreshFilterMenu();

    void superOnOk(int id);

    void showDialog(String messageText, int actionId, boolean isCancelable);

    void returnResult(Intent intent);

    void homeProgress(boolean show);
}
