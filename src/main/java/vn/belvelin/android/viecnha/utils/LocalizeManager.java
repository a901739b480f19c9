package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizeManager {

	// apply the language stored in "appLanguage" ("vn" or "en") to the resources
	public static void setLocale(Context context) {
		// Falls back to "vn" when nothing is stored yet, as on a first launch.
		String lang = context.getSharedPreferences("Account", Context.MODE_PRIVATE)
				.getString("appLanguage", "vn");
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(lang);
		// Only this Resources object changes: text read after this call uses the language, and
		// views already inflated keep their old text.
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}
}
