/*
 * Lists named sample MCA requests and builds each on demand by calling, through reflection, the
 * public no-argument method whose name the entry stores; those methods delegate to TestMCAFactory.
 */
package by.teltavik.gandlyarok.net.api;

import by.teltavik.gandlyarok.net.api.model.MCA;
import by.teltavik.utils.L;

import java.lang.reflect.InvocationTargetException;

public class TestMCA {
	public static final String READER_TYPE = "SP2M";
	public static final String READER_SN = "10021467";
	/**
	 * Each entry pairs a display name with the name of a method below; a name that matches no
	 * public no-argument method makes getTestData return null.
	 */
	public static final TestMCA[] MCA_TEST = {
			new TestMCA("svc config", "config"),
			new TestMCA("trn auth", "auth"),
			new TestMCA("trn confirm", "confirm"),
			new TestMCA("inject dev master", "master"),
			new TestMCA("inject dev stripe", "stripe"),
			new TestMCA("inject dev PIN", "pin"),
			new TestMCA("inject inf", "inf") };

	private String testName;
	private String testMethod;

	public TestMCA(String testName, String testMethod) {
		this.testName = testName;
		this.testMethod = testMethod;
	}

	public String getTestName() {
		return testName;
	}

	public MCA getTestData() {
		try {
			// Reflection failures and exceptions thrown by the called method are logged and give
			// null.
			return (MCA) getClass().getMethod(testMethod).invoke(this);
		} catch (SecurityException e) {
			L.e(e);
		} catch (NoSuchMethodException e) {
			L.e(e);
		} catch (IllegalArgumentException e) {
			L.e(e);
		} catch (IllegalAccessException e) {
			L.e(e);
		} catch (InvocationTargetException e) {
			L.e(e);
		}
		return null;
	}

	public MCA config() {
		return TestMCAFactory.mcaSvcConfig();
	}

	public MCA auth() {
		return TestMCAFactory.mcaTrnAuth();
	}

	public MCA confirm() {
		return TestMCAFactory.mcaTrnConfirm();
	}

	/**
	 * All the injection samples use the fixed reader type and serial above.
	 */
	public MCA master() {
		return TestMCAFactory.mcaInjectDevMaster(READER_TYPE, READER_SN);
	}

	public MCA stripe() {
		return TestMCAFactory.mcaInjectDevStripe(READER_TYPE, READER_SN);
	}

	public MCA pin() {
		return TestMCAFactory.mcaInjectDevPIN(READER_TYPE, READER_SN);
	}
	
	public MCA inf() {
		return TestMCAFactory.mcaInjectInf(READER_TYPE, READER_SN);
	}
}
