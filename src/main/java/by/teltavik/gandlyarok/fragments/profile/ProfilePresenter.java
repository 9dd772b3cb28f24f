/*
 * Holds the profile screen's logic. On first attach it shows the selected user's preferred
 * username. On next it either asks the view to focus the invalid field, or saves the contract
 * number and hands the view an MCA built from the contract and the digits-only phone.
 */
package by.teltavik.gandlyarok.fragments.profile;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.di.Injector;
import by.teltavik.gandlyarok.domain.ProfileInteractor;
import by.teltavik.gandlyarok.model.UserInfo;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.McaFactory;
import by.teltavik.gandlyarok.screen.base.BasePresenter;

import com.arellomobile.mvp.InjectViewState;

import javax.inject.Inject;

@InjectViewState
public class ProfilePresenter extends BasePresenter<IProfileView> {
    private ProfileInteractor profileInteractor;

    @Inject
    ProfilePresenter(ProfileInteractor interactor) {
        super();
        profileInteractor = interactor;
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        // setInfo receives null when the user has no user info or no preferred username.
        getViewState().setInfo(getInfo());
    }

    void next(String contract, String phone, boolean phoneError, boolean contractError) {
        // Every non-digit is dropped, e.g. "+1 (23) 456-78-90" becomes "1234567890".
        phone = phone.replaceAll("[^\\d]", "");
        // Nothing is saved or sent when either field failed.
        if (phoneError || contractError) {
            getViewState().setFocusOnView();
            return;
        }
        saveContractNumber(contract);
        getViewState().sendMCA(McaFactory.generateMcaActiveRq(context, contract, phone));
    }

    private void saveContractNumber(String contract) {
        profileInteractor.saveContractNumber(contract);
    }

    private String getInfo() {
        String info = null;
        // Only userInfo and the username are null-checked; load and getSelectedUser are expected
        // to return non-null.
        UserInfo userInfo = UserManager.load(context).getSelectedUser().getUserInfo();
        if (userInfo != null && userInfo.getPreferredUsername() != null) {
            info = context.getString(R.string.user, userInfo.getPreferredUsername());
        }
        return info;
    }

    @Override
    public void clearComponent() {
        Injector.getInstance().clearProfileComponent();
    }
}
