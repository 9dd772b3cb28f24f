/*
 * Callbacks through which a running controller reports back: one final command result, card data,
 * the card-removal prompt, terminate codes, device info, log text, timer expiry and the control
 * response.
 */
package by.teltavik.spire.spm2.sdk;

import by.teltavik.spire.spm2.sdk.api.model.SPm2CardData;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.model.SPm2DeviceInfo;
import by.teltavik.spire.spm2.sdk.api.values.TerminateResponseValue;

public interface ISPm2ControllerListener {
    abstract void onResult(SPm2CommandResult result);
    abstract void onCard(SPm2CardData data);
    abstract void onPromptRemoveCard();
    abstract void onTerminate(TerminateResponseValue value);
    abstract void onLog(String log);
    abstract void onInfo(SPm2DeviceInfo info);
    abstract void onTimerDisconnect();
    abstract void onControl();
}
