package stubs.mca;

import java.util.Date;

/**
 * Stand-in processing server's record of one terminal (replaces the real server's terminal
 * registry): a contract and a phone, the SourceId assigned to them, the SMS code waiting for
 * McaRegisterRq and what the terminal last told the server.
 */
public class Terminal {
    public final String contract;
    public final String phone;
    public final String sourceId;
    /** The code printed for the last McaActiveRq; cleared once McaRegisterRq used it. */
    public volatile String smsCode;
    /** notAfter of the client certificate issued last, null before registration. */
    public volatile Date certNotAfter;
    /** From McaConfigRq: the PIN hash and the reader's type, serial number and firmware. */
    public volatile String pswHash, readerType, readerSerial, readerFirmware;
    /** ExecState of the last recovery script report (Initialized, Completed, Failed). */
    public volatile String scriptState;

    Terminal(String contract, String phone, String sourceId) {
        this.contract = contract;
        this.phone = phone;
        this.sourceId = sourceId;
    }

    @Override
    public String toString() {
        return sourceId + " (contract " + contract + ", phone " + phone + ")";
    }
}
