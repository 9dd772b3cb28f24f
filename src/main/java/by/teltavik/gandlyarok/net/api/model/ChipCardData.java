/*
 * Simple XML binds ChipData and ChipDataType from optional elements; a missing one leaves its
 * field null.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One chip data block; ChipDataType tells how ChipData is encoded ("3Des" or "Plain").
 */
@Root(name = "ChipCardData")
public class ChipCardData {

    /**
     * Kept as the encoded text; nothing here decodes or decrypts it by its type.
     */
    @Element(name = "ChipData", required = false)
    protected String chipData;

    @Element(name = "ChipDataType", required = false)
    protected String chipDataType;

    public String getChipData() {
        return chipData;
    }

    public void setChipData(String value) {
        this.chipData = value;
    }

    public String getChipDataType() {
        return chipDataType;
    }

    public void setChipDataType(String value) {
        this.chipDataType = value;
    }

}
