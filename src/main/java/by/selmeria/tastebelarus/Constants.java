/*
 * Gathers the fixed names the app's classes agree on: keys for intent and bundle extras, the
 * prefix of the per-dish tasted flags in shared preferences, a working folder on external storage,
 * and the Instagram client id and hosts. The last three are plain static fields read from system
 * properties once, when the class loads, so tests can also overwrite them later.
 */
package by.selmeria.tastebelarus;

import android.os.Environment;

public class Constants {

	public static final String BUNDLE_ARG_ID = "id";
	public static final String BUNDLE_ARG_SOUND_ID = "sound_id";
	public static final String BUNDLE_ARG_DRAWABLE_ID = "drawable_id";
	public static final String BUNDLE_ARG_NAME_ENG = "name_eng";
	public static final String BUNDLE_ARG_NAME_RUS = "name_rus";
	public static final String BUNDLE_ARG_TRANSCRIPTION = "transcription";
	public static final String BUNDLE_ARG_PROPERTIES = "properties";
	public static final String BUNDLE_ARG_DESCRIPTION = "description";
	public static final String BUNDLE_ARG_URI = "uri";

	public static final String TEMP_FILES_DIR = Environment
			.getExternalStorageDirectory() + "/TasteBelarus";

	/**
	 * A dish's flag key is this prefix plus its id, so dish 2 uses tasted_2; MainActivity reads it
	 * with false as the default.
	 */
	public static final String PREFS_TASTED_PREFIX = "tasted_";

	// Settings: a run or a test points them at another server, such as the one in stubs/.
	public static String INSTAGRAM_CLIENT_ID = System.getProperty(
			"tastebelarus.instagram_client_id", "tastebelarus");
	public static String INSTAGRAM_API = System.getProperty(
			"tastebelarus.instagram_api", "https://api.instagram.com");
	public static String PICTURES_HOST = System.getProperty(
			"tastebelarus.pictures_host",
			"http://www.justataste.com/wp-content/uploads/2013/11/");
}
