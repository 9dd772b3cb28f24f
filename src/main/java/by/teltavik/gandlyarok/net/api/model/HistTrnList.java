package by.teltavik.gandlyarok.net.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps the HistTrnList XML element onto the HistTrnRec elements written directly inside it.
 */
@Root(name = "HistTrnList")
public class HistTrnList {
	
	@ElementList(entry="HistTrnRec", inline=true, required=false)
    protected List<HistTrnRec> histTrnRec;

    /**
     * Lazily creates and returns the live record list, so it is never null and callers append to
     * it directly.
     */
    public List<HistTrnRec> getHistTrnRec() {
        if (histTrnRec == null) {
            histTrnRec = new ArrayList<HistTrnRec>();
        }
        return this.histTrnRec;
    }
}
