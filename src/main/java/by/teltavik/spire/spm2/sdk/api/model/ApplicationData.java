/*
 * Holds one application's terminal data as hex text strings. The constructor is private, so
 * instances come only from the instance factory, and each getter returns its stored string
 * unchanged.
 */
package by.teltavik.spire.spm2.sdk.api.model;

/**
 * Terminal data of one ICC application (AID), sent to the reader in the
 * <code>Get_Transaction_And_Application_Data</code> reply. Values are hex text.
 */
public class ApplicationData {

	private String applicationVersionNumber;
	private String tacDefault;
	private String tacDenial;
	private String tacOnline;
	private String tdol;
	private String ddol;

	private ApplicationData() {
	}

	/**
	 * Stores each argument exactly as given, null included. It checks neither length nor hex form,
	 * so callers must pass text in the form the reader expects.
	 */
	public static ApplicationData instance(String applicationVersionNumber, String tacDefault, String tacDenial,
			String tacOnline, String tdol, String ddol) {
		ApplicationData data = new ApplicationData();
		data.applicationVersionNumber = applicationVersionNumber;
		data.tacDefault = tacDefault;
		data.tacDenial = tacDenial;
		data.tacOnline = tacOnline;
		data.tdol = tdol;
		data.ddol = ddol;
		return data;
	}

	public String getApplicationVersionNumber() {
		return applicationVersionNumber;
	}

	public String getTACDefault() {
		return tacDefault;
	}

	public String getTACDenial() {
		return tacDenial;
	}

	public String getTACOnline() {
		return tacOnline;
	}

	public String getTDOL() {
		return tdol;
	}

	public String getDDOL() {
		return ddol;
	}
}
