package by.teltavik.sunyard.vi218.sdk.api.model;

import by.teltavik.transfer.mpos.ConfigEnviroment;

import java.util.List;

/**
 * Reader config for Vi218Reader.config: AID and CAPK records, the 2-byte currency and country
 * codes and the common EMV block, as the ConfigController.prepare* methods build them.
 */
public class Vi218ConfigEviroment extends ConfigEnviroment {
	private List<byte[]> aids;
	private List<byte[]> capks;
	private byte[] currencyCode;
	private byte[] countryCode;
	private byte[] commonConfig;

	public Vi218ConfigEviroment(List<byte[]> aids, List<byte[]> capks, byte[] currencyCode, byte[] countryCode, byte[] commonConfig) {
		this.aids = aids;
		this.capks = capks;
		this.currencyCode = currencyCode;
		this.countryCode = countryCode;
		this.commonConfig = commonConfig;
	}

	public List<byte[]> getAids() {
		return aids;
	}

	public List<byte[]> getCapks() {
		return capks;
	}

	public byte[] getCurrencyCode() {
		return currencyCode;
	}

	public byte[] getCountryCode() {
		return countryCode;
	}

	public byte[] getCommonConfig() {
		return commonConfig;
	}
}
