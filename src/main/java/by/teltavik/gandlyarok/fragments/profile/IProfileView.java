/*
 * View contract for the profile screen on top of BaseView; the class-level annotation makes
 * OneExecutionStateStrategy the default for these methods.
 */
package by.teltavik.gandlyarok.fragments.profile;

import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.screen.base.BaseView;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

@StateStrategyType(OneExecutionStateStrategy.class)
interface IProfileView extends BaseView {

    void sendMCA(MCA mca);

    void setFocusOnView();

    void setInfo(String info);
}
