package stubs.mca;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in processing server's record of one card transaction (replaces the real server's
 * transaction store). The stand-in keeps its transactions in this form, and its optional data file
 * (setting mca.dataFile) holds them in the same form:
 * <pre>
 * &lt;McaData&gt;
 *   &lt;Trn contract="1234567" dt="2024-05-01T10:15:00" type="Purchase" amt="1234" cur="BYN"
 *        pan="4***********1111" purpose="coffee" status="0"/&gt;
 * &lt;/McaData&gt;
 * </pre>
 * Amounts are in minor units. A loaded record without sourceId belongs to every terminal of its
 * contract; the ids, codes and texts it lacks are filled in on loading.
 */
@Root(name = "Trn")
public class Trn {
    @Attribute(required = false) public String contract;
    @Attribute(required = false) public String sourceId;
    @Attribute(required = false) public String rqId;
    @Attribute(required = false) public String srvTrnId;
    @Attribute(required = false) public String srvTrnNum;
    @Attribute(required = false) public String traceId;
    @Attribute(required = false) public String refNum;
    @Attribute(required = false) public String authCode;
    /** yyyy-MM-dd'T'HH:mm:ss, optionally with milliseconds and zone. */
    @Attribute(required = false) public String dt;
    /** Purchase, Return or Reversal. */
    @Attribute(required = false) public String type;
    @Attribute(required = false) public String amt;
    @Attribute(required = false) public String cur;
    @Attribute(required = false) public String pan;
    @Attribute(required = false) public String purpose;
    @Attribute(required = false) public String counter;
    /** SrvTrnNum of the transaction a reversal undoes. */
    @Attribute(required = false) public String revTrnNum;
    @Attribute(required = false) public String actionCode;
    /** "0" approved, "400" reversed (or, for a reversal, its approval), else the decline's code. */
    @Attribute(required = false) public String status;
    @Attribute(required = false) public String statusText;
    /** Set by McaConfirmRq / McaClientSignRq; "sign" when a signature came with it. */
    @Attribute(required = false) public String confirmed;

    /** Root of the data file. */
    @Root(name = "McaData")
    public static class File {
        @ElementList(entry = "Trn", inline = true, required = false)
        public List<Trn> trns = new ArrayList<Trn>();
    }
}
