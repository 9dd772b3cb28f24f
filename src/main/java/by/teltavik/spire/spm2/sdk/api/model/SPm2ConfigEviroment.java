package by.teltavik.spire.spm2.sdk.api.model;

import by.teltavik.spire.spm2.sdk.api.config.Cakeys;
import by.teltavik.spire.spm2.sdk.api.config.ConfigConvertor;
import by.teltavik.spire.spm2.sdk.api.config.Contactless;
import by.teltavik.spire.spm2.sdk.api.config.Currency;
import by.teltavik.spire.spm2.sdk.api.config.CurrencyItem;
import by.teltavik.spire.spm2.sdk.api.config.Iccapp;
import by.teltavik.spire.spm2.sdk.api.config.Security;
import by.teltavik.transfer.mpos.ConfigEnviroment;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Config Enviroment
 *
 * The .cfg files to load into the reader, in loading order: cakeys (when CA keys are given),
 * currency, iccapp (when applications are given), contactless and security. SPm2Reader takes
 * them one by one with next().
 */
public class SPm2ConfigEviroment extends ConfigEnviroment {

	private final Queue<ConfigConvertor> files = new LinkedList<ConfigConvertor>();

	public SPm2ConfigEviroment(List<String> capks, List<CurrencyItem> currencies, List<String> aids) {
		if (capks != null && !capks.isEmpty()) {
			Cakeys cakeys = new Cakeys();
			cakeys.convert(capks);
			files.add(cakeys);
		}
		if (currencies != null && !currencies.isEmpty()) {
			Currency currency = new Currency();
			currency.convert(currencies);
			files.add(currency);
		}
		if (aids != null && !aids.isEmpty()) {
			Iccapp iccapp = new Iccapp();
			iccapp.convert(aids);
			files.add(iccapp);
		}
		Contactless contactless = new Contactless();
		contactless.convert(null);
		files.add(contactless);
		Security security = new Security();
		security.convert(null);
		files.add(security);
	}

	/**
	 * The next file to load, or null when all are taken.
	 */
	public ConfigConvertor next() {
		return files.poll();
	}

	/**
	 * The reader reads its .cfg files when it starts, so a loaded config is followed by Restart.
	 */
	public boolean isAutoRestart() {
		return true;
	}
}
