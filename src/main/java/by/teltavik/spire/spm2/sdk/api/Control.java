/*
 * Single-mode Control command. It sends the fixed data '0', FS, '0', FS, '1' and, when the
 * response carries the Control identifier, notifies the listener through onControl.
 */
package by.teltavik.spire.spm2.sdk.api;

import by.teltavik.spire.spm2.sdk.api.model.Frame;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

public class Control extends SPm2Controller {

    public Control() {
        super(MessageIdentifiers.Control);
        setSingleMode(true);
    }

    @Override
    public byte[] getData() {
        return new byte[]{(byte) '0', ControlCharcters.FS.toByte(), (byte) '0', ControlCharcters.FS
                .toByte(), (byte) '1'};
    }

    @Override
    protected SPm2CommandResult handleFrameDetail(byte[] frame) {
        byte[] id = Frame.getIdentifyer(frame);
        if (MessageIdentifiers.Control.compareID(id)) {
            listener.onControl();
        } else {
            L.e(L.traces());
            L.e("Wrong id = " + B.bytesToHex(id));
        }

        // The result follows the response value check even when the identifier did not match.
        return result(checkResponseValue(frame));
    }

}
