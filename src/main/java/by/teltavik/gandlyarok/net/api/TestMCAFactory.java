package by.teltavik.gandlyarok.net.api;

import by.teltavik.gandlyarok.net.api.model.ChipCardData;
import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.gandlyarok.net.api.model.McaAuthRq;
import by.teltavik.gandlyarok.net.api.model.TrackInf;
import by.teltavik.gandlyarok.net.api.model.TrnInf;

import java.util.List;

/**
 * Builds the sample requests of TestMCA through McaFactory, without a context. Terminal, phone,
 * amount and chip data are those of the authorization sample in TestData.
 */
public abstract class TestMCAFactory {
    /**
     * PIN whose hash the sample config request carries.
     */
    private static final String TEST_PIN = "1111";

    private static McaAuthRq sampleAuthRq() {
        return TestData.getAuthRq().getMcaTrnRq().getMcaAuthRq();
    }

    private static TrackInf sampleTrackInf() {
        return sampleAuthRq().getMsgHeadRq().getTrackInf();
    }

    /**
     * A config request as a new user sends it: no EMV check and "0" for the card range and
     * currency checks.
     */
    public static MCA mcaSvcConfig() {
        TrackInf trackInf = sampleTrackInf();
        return McaFactory.generateMcaConfigRq(null, TestMCA.READER_TYPE, TestMCA.READER_SN,
                trackInf.getSourceId(), trackInf.getPhoneNum(), McaFactory.getSha256(TEST_PIN), null, "0", "0");
    }

    public static MCA mcaTrnAuth() {
        McaAuthRq sample = sampleAuthRq();
        TrackInf trackInf = sample.getMsgHeadRq().getTrackInf();
        TrnInf trnInf = sample.getTrnInf();
        List<ChipCardData> chipCardData = sample.getChipCardData();
        return McaFactory.generateIC3DesMcaAuthRq(null, TestMCA.READER_TYPE, TestMCA.READER_SN,
                trackInf.getSourceId(), trackInf.getPhoneNum(), trnInf.getCurAmt().getAmt(),
                trnInf.getCurAmt().getCurCode(), trnInf.getPurpose(), trnInf.getClientPhone(),
                trnInf.getTrnCounter(), chipCardData.get(0).getChipData(), chipCardData.get(1).getChipData(),
                "Cless".equals(sample.getCardType()));
    }

    /**
     * Confirms the sample authorization through the RqId its sample response carries.
     */
    public static MCA mcaTrnConfirm() {
        TrackInf trackInf = sampleTrackInf();
        String originalRqId = TestData.getAuthRs().getMcaTrnRs().getMcaAuthRs().getMsgHeadRs().getRqId();
        return McaFactory.generateMcaConfirmRq(null, trackInf.getSourceId(), trackInf.getPhoneNum(),
                TestMCA.READER_TYPE, TestMCA.READER_SN, originalRqId);
    }

    public static MCA mcaInjectDevMaster(String readerType, String readerSerial) {
        return McaFactory.generateMcaInjectDevMaster(readerType, readerSerial);
    }

    public static MCA mcaInjectDevStripe(String readerType, String readerSerial) {
        return McaFactory.generateMcaInjectDevStripe(readerType, readerSerial);
    }

    public static MCA mcaInjectDevPIN(String readerType, String readerSerial) {
        return McaFactory.generateMcaInjectDevPIN(readerType, readerSerial);
    }

    /**
     * Reports the injection asked for by a master key request built here.
     */
    public static MCA mcaInjectInf(String readerType, String readerSerial) {
        String injectRqId = mcaInjectDevMaster(readerType, readerSerial).getMcaSvcRq().getMcaInjectDevRq()
                .getMsgInjectHeadRq().getRqId();
        return McaFactory.generateMcaInjectInf(readerType, readerSerial, injectRqId);
    }
}
