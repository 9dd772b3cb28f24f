/*
 * Forwards a contract number to Repository for saving, with no scheduler switching of its own.
 */
package by.teltavik.gandlyarok.domain;

import by.teltavik.gandlyarok.data.Repository;

import javax.inject.Inject;

public class ProfileInteractor {

    private Repository repository;

    @Inject
    ProfileInteractor(Repository repository) {
        this.repository = repository;
    }

    public void saveContractNumber(String contractNumber) {
        repository.saveContractNumber(contractNumber);

    }
}
