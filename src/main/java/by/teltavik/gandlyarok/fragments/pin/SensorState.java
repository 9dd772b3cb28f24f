/*
 * Outcomes of PinPresenter's fingerprint check; only READY starts scanning.
 */
package by.teltavik.gandlyarok.fragments.pin;

public enum SensorState {
    NOT_SUPPORTED,
    NOT_BLOCKED,
    NO_FINGERPRINTS,
    READY
}
