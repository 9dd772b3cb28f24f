package by.teltavik.gandlyarok.model.events;

/**
 * AppEvent.action switches on these names. Test falls into its default branch.
 */
public enum AppEnentType {

    /**Обновление конфигов чипов.**/
    UpdateConfig,
    /**Обновление firmware.**/
    UpdateFirmware,
    /**Deprecated. **/
    @Deprecated
    Test,
    /**Обновление сертификатов.**/
    CertificateRenewal
}
