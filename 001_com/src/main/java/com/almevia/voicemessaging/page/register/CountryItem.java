package com.almevia.voicemessaging.page.register;

/**
 * One entry of the country dropdown: English name, ISO code, calling code and the flag drawable
 * (-1 when there is none).
 */
public class CountryItem {
	private String name;
	private String isoCode;
	private int code;
	private int flagDrawableResID;

	public CountryItem(String name, String isoCode, int code, int flagDrawableResID) {
		this.name = name;
		this.isoCode = isoCode;
		this.code = code;
		this.flagDrawableResID = flagDrawableResID;
	}

	public String getName() {
		return name;
	}

	public String getIsoCode() {
		return isoCode;
	}

	public int getCode() {
		return code;
	}

	public int getFlagDrawableResID() {
		return flagDrawableResID;
	}
}
