/*
 * Exposes phone formatting through PhoneFormatterUseCase and the stored contract number from
 * Repository, both returned directly on the caller's thread.
 */
package by.teltavik.gandlyarok.domain;

import by.teltavik.gandlyarok.data.Repository;

import javax.inject.Inject;

public class RegistrationInteractor {
    private final Repository repository;
    private final PhoneFormatterUseCase phoneFormatterUseCase;

    @Inject
    RegistrationInteractor(Repository repository, PhoneFormatterUseCase phoneFormatterUseCase) {
        this.repository = repository;
        this.phoneFormatterUseCase = phoneFormatterUseCase;
    }

    /**
     * Follows the use case's slicing rules, so a phone shorter than 10 characters throws.
     */
    public String formatPhone(String phone) {
        return phoneFormatterUseCase.formatPhone(phone);
    }

    public String getContractNumber() {
        return repository.getContractNumber();
    }
}
