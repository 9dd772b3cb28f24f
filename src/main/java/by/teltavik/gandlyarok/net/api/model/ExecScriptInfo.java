/*
 * Maps the ExecScriptInfo XML element onto four strings. ScriptName and ExecState are marked
 * required, so reading XML that lacks either one fails, and writing an object with either one left
 * null also fails. ExecDetails and ScriptDataset are optional and stay null when absent.
 */
package by.teltavik.gandlyarok.net.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ExecScriptInfo")
public class ExecScriptInfo {

	@Element(name="ExecDetails", required=false)
	protected String execDetails;

	/**
	 * required=true makes Simple XML reject input without an ExecState element, rather than
	 * leaving the field null.
	 */
	@Element(name="ExecState", required=true)
    protected String execState;

	@Element(name="ScriptDataset", required=false)
    protected String scriptDataset;

	@Element(name="ScriptName", required=true)
    protected String scriptName;

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String value) {
        this.scriptName = value;
    }

    public String getExecState() {
        return execState;
    }

    public void setExecState(String value) {
        this.execState = value;
    }

    public String getScriptDataset() {
        return scriptDataset;
    }


    public void setScriptDataset(String value) {
        this.scriptDataset = value;
    }

    public String getExecDetails() {
        return execDetails;
    }

    public void setExecDetails(String value) {
        this.execDetails = value;
    }

}
