/*
 * Holds text and an optional Android Bitmap logo for a print request. Both fields stay null until
 * a factory or setter fills them.
 */
package by.teltavik.transfer.mpos;

import android.graphics.Bitmap;

public class PrintEnviroment implements IEnviroment {
	
	private String textBody = null;
	
	private Bitmap logo = null;


	/**
	 * Fixed sample text with no logo.
	 */
	public static PrintEnviroment getTestInstance() {
		PrintEnviroment instance =  new PrintEnviroment();
		instance.textBody = "Test print:\n"
				+ "text: missed card data\n"
				+ "digits: 0123456789\n"
				+ "-------------------------------------------";
		return instance;
	}
	
	public static PrintEnviroment instance(String textBody, Bitmap logo) {
		PrintEnviroment instance =  new PrintEnviroment();
		instance.textBody = textBody;
		instance.logo = logo;
		return instance;
	
	}

	public void setTextBody(String textBody) {
		this.textBody = textBody;
	}

	public String getTextBody() {
		return textBody;
	}
	
	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}
	
}
