/*
 * Supports the start flow with checks on a User: whether a currency code is among the user's
 * currencies, and whether a certificate-renewal event falls within the last 30 days. Socket
 * subscription, socket config updates, MCA requests and the contract-number lookup go straight to
 * IRepository, and phone formatting goes to PhoneFormatterUseCase.
 */
package by.teltavik.gandlyarok.domain;

import android.text.TextUtils;

import by.teltavik.gandlyarok.data.IRepository;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.events.AppEnentType;
import by.teltavik.gandlyarok.model.events.AppEvent;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.spire.spm2.sdk.api.config.CurrencyItem;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class StartInteractor {
    private final IRepository repository;
    private final PhoneFormatterUseCase phoneFormatterUseCase;

    @Inject
    StartInteractor(IRepository repository, PhoneFormatterUseCase phoneFormatterUseCase) {
        this.repository = repository;
        this.phoneFormatterUseCase = phoneFormatterUseCase;
    }

    public String formatPhone(String phone) {
        return phoneFormatterUseCase.formatPhone(phone);
    }

    /**
     * A null or empty code returns false before the loop. Otherwise a match needs exact,
     * case-sensitive equality with an item's code, so "usd" does not match "USD".
     */
    public boolean isCurrencyValid(String code, User user) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        for (CurrencyItem item : user.getCurrencies()) {
            if (code.equals(item.getCode())) {
                return true;
            }
        }
        return false;
    }

    public boolean isContainsEvent(User user) {
        // The cutoff is now minus 30 days in the default time zone. An event counts only if its
        // timestamp, compared as milliseconds, is strictly after that cutoff.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        for (AppEvent event : user.getEvents()) {
            if (event.getType() == AppEnentType.CertificateRenewal &&
                    calendar.getTimeInMillis() < event.getTimeStamp()) {
                return true;
            }
        }
        return false;
    }

    public Observable<byte[]> subscribeOnSocket(User user) {
        return repository.subscribeOnSocket(user);
    }

    public void updateSocketConfig(User user) {
        repository.updateSocketConfig(user);
    }

    public void sendMcaRequest(MCA mca) {
        repository.sendMcaRequest(mca);
    }

    public String getContractNumber() {
        return repository.getContractNumber();
    }

    /**
     * Applies the same 30-day rule as isContainsEvent but returns the first matching event in list
     * order, or null when none match; both methods must keep the same window so their answers
     * agree.
     */
    public AppEvent getCurrentCertificateRenewalEvent(List<AppEvent> events) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        for (AppEvent event : events) {
            if (event.getType() == AppEnentType.CertificateRenewal &&
                    calendar.getTimeInMillis() < event.getTimeStamp()) {
                return event;
            }
        }
        return null;
    }
}
