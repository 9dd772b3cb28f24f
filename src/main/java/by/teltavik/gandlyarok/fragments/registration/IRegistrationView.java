/*
 * Declares the calls made on the registration screen, added to those inherited from BaseView. The
 * interface-level @StateStrategyType makes every one of them a one-execution command: it is queued
 * while no view is attached and delivered a single time.
 */
package by.teltavik.gandlyarok.fragments.registration;

import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.BaseView;
import by.teltavik.gandlyarok.ui.IValidator;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

@StateStrategyType(OneExecutionStateStrategy.class)
interface IRegistrationView extends BaseView {

    void next();

    void setFocus();

    void setTextInfo(int messageId, String phone);

    void setVisibilityForCodeView(int visibility);

    void setVisibilityForRepeatView(int visibility);

    void setValidateRuleForCodeView(IValidator validator);

    void cancel();

    void sendMCA(MCA mca, boolean isBackground);

    void setEnableForResendSmsBtn(boolean isEnable);

    void back();
}
