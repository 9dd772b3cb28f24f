package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps the MCA XML root element as an envelope that can carry transaction, information and service
 * requests, their matching responses, and a Status. Every child element is optional, so the class
 * accepts any combination of them, including none. It holds no logic that ties a response to its
 * request or limits which children are set. Readers must therefore test each getter for null to
 * see which message is present.
 */
@Root(name = "MCA")
public class MCA {

	@Element(name="McaTrnRq", required=false)
    protected McaTrnRq mcaTrnRq;

	@Element(name="McaInfRq", required=false)
    protected McaInfRq mcaInfRq;

	@Element(name="McaSvcRq", required=false)
    protected McaSvcRq mcaSvcRq;

	@Element(name="McaTrnRs", required=false)
    protected McaTrnRs mcaTrnRs;

	@Element(name="McaInfRs", required=false)
    protected McaInfRs mcaInfRs;

	@Element(name="McaSvcRs", required=false)
    protected McaSvcRs mcaSvcRs;

	/**
	 * The top-level Status sits beside the request and response elements rather than inside them,
	 * and is null when absent.
	 */
	@Element(name="Status", required=false)
    protected Status status;

    public McaTrnRq getMcaTrnRq() {
        return mcaTrnRq;
    }

    public void setMcaTrnRq(McaTrnRq value) {
        this.mcaTrnRq = value;
    }

    public McaInfRq getMcaInfRq() {
        return mcaInfRq;
    }

    public void setMcaInfRq(McaInfRq value) {
        this.mcaInfRq = value;
    }

    public McaSvcRq getMcaSvcRq() {
        return mcaSvcRq;
    }


    public void setMcaSvcRq(McaSvcRq value) {
        this.mcaSvcRq = value;
    }

    public McaTrnRs getMcaTrnRs() {
        return mcaTrnRs;
    }

    public void setMcaTrnRs(McaTrnRs value) {
        this.mcaTrnRs = value;
    }

    public McaInfRs getMcaInfRs() {
        return mcaInfRs;
    }

    public void setMcaInfRs(McaInfRs value) {
        this.mcaInfRs = value;
    }

    public McaSvcRs getMcaSvcRs() {
        return mcaSvcRs;
    }

    public void setMcaSvcRs(McaSvcRs value) {
        this.mcaSvcRs = value;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status value) {
        this.status = value;
    }

}
