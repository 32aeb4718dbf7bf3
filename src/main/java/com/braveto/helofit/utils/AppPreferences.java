package com.braveto.helofit.utils;

import android.content.Context;

import com.braveto.helofit.App;

/**
 * Singleton over PreferenceBase. It uses the application instance as context, so no Activity is
 * kept alive by it.
 */
public class AppPreferences extends PreferenceBase {

	/**
	 * Name of the stored preferences file. Values saved earlier stay under the old name if this
	 * changes, so keep the text as is.
	 */
	public static final String PREF_NAME = "chache_life_style";
	private static AppPreferences instance;

	@Override
	public Context getContext() {
		return App.getInstance();
	}

	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	private AppPreferences() {
	}

	@Override
	public String prefName() {
		return AppPreferences.PREF_NAME;
	}

	/**
	 * to set integer value
	 */
	public void setIntvalue(String key, int value) {
		setInt(key, value);
	}

	/**
	 * The overload is chosen by the value's type, so a key written as a long must be read back
	 * with the long getvalue.
	 */
	public void setvalue(String key, long value) {
		setLong(key, value);
	}

	public void setvalue(String key, String value) {
		setString(key, value);
	}

	public void setbool(String key, boolean value) {
		setBoolean(key, value);
	}

	/**
	 * to get integer value
	 *
	 * @return int
	 */
	public int getIntvalue(String key, int enterdefault) {
		return getInt(key, enterdefault);
	}

	public String getvalue(String key, String enterdefault) {
		return getString(key, enterdefault);
	}

	public long getvalue(String key, long enterdefault) {
		return getLong(key, enterdefault);
	}

	public boolean getbool(String key, boolean enterdefault) {
		return getBoolean(key, enterdefault);
	}

	/**
	 * to check for key
	 */
	@Override
	public boolean isKeySet(String key) {
		return super.isKeySet(key);
	}
}
