/*
 * Models a file transfer request that Simple XML maps to an McaFileTransferRq element. It holds a
 * header, a FileTransferReason string and a nested FileList block, all optional.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "McaFileTransferRq")
public class McaFileTransferRq {

    @Element(name = "MsgHeadRq", required = false)
    protected MsgHeadRq msgHeadRq;
    @Element(name = "FileTransferReason", required = false)
    protected String fileTransferReason;
    /**
     * FileList is one nested element and not an inline list, so any repetition of files lives
     * inside that mapped type.
     */
    @Element(name = "FileList", required = false)
    protected FileList fileList;

    public MsgHeadRq getMsgHeadRq() {
        return msgHeadRq;
    }

    public void setMsgHeadRq(MsgHeadRq value) {
        this.msgHeadRq = value;
    }

    public String getFileTransferReason() {
        return fileTransferReason;
    }

    public void setFileTransferReason(String value) {
        this.fileTransferReason = value;
    }

    public FileList getFileList() {
        return fileList;
    }

    public void setFileList(FileList value) {
        this.fileList = value;
    }

}
