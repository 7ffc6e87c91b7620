/*
 * Eager singleton that wraps the app's default SharedPreferences with typed get and set pairs for
 * boolean, int, float and String values. Each call looks up the default preferences from the given
 * Context. Setters use apply(), which updates memory at once and writes to disk in the background.
 * Getters return the given default when the key is absent. Reading a key stored as a different
 * type throws ClassCastException.
 */
package de.renmezo.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PreferenceHelper {
  /**
   * The instance is created when the class loads, so getPreferenceHelperInstance needs no locking.
   */
  private static PreferenceHelper preferenceHelperInstance = new PreferenceHelper();

  private PreferenceHelper() {
  }

  public static PreferenceHelper getPreferenceHelperInstance() {
    return preferenceHelperInstance;
  }

  public void setBoolean(Context context, String key, Boolean isSet) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putBoolean(key, isSet).apply();
  }

  public void setInteger(Context context, String key, int value) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putInt(key, value).apply();
  }

  public void setFloat(Context context, String key, float value) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putFloat(key, value).apply();
  }

  public void setString(Context context, String key, String value) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putString(key, value).apply();
  }

  /**
   * OwnPushService reads the "gcm.n.e" switch through this method.
   */
  public boolean getBoolean(Context context, String key, Boolean defaultValue) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getBoolean(key, defaultValue);
  }

  public int getInteger(Context context, String key, int defaultValue) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getInt(key, defaultValue);
  }

  public float getFloat(Context context, String key, float defaultValue) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getFloat(key, defaultValue);
  }

  public String getString(Context context, String key, String defaultValue) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPreferences.getString(key, defaultValue);
  }
}
