/*
 * Declares the pin screen operations a presenter can trigger, on top of BaseView. The
 * OneExecutionStateStrategy annotation on the interface makes each call a one-shot command in
 * IPinView$$State: queued while no view is attached and dropped once delivered. The int and String
 * overloads of setNotificationForFingerPrint get separate commands.
 */
package by.teltavik.gandlyarok.fragments.pin;

import by.teltavik.gandlyarok.screen.base.BaseView;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * интерфейс View в паттерне MVP
 */
@StateStrategyType(OneExecutionStateStrategy.class)
interface IPinView extends BaseView {
	void setUserName(String userName);

	void setVisibilityForPinConfirmation(int visibility);

	void setValidatorForPinConfirmation();

	void setNextActionForPinView();

	void setRequestFocusForPinView();

	void setFocusOnView();

	void hideKeyboard();

	void nextAction();

	void setVisibilityForFingerprint(int visibility);

	void setVisibilityNotificationForFingerPrint(int visibility);

	void setFingerPrintDrawable(int drawableId);

	void setNotificationForFingerPrint(String text);

	void setNotificationForFingerPrint(int textId);

	void removeFocusListenerFromPinField();

	void setVisibilityForInfoMessage(int visibility);
}
