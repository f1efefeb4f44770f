package chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen on LanguageActivity (LangPref "language_code") to the resources of a
 * context. The application's resources are the ones the app's screens share, so a screen opened
 * after the application's have been updated shows the language whatever its base class.
 */
public class LocaleHelper {

    private static final String PREFS = "LangPref";
    private static final String KEY = "language_code";

    /** Applies the saved language (English when none is saved) to the context's resources; returns the context. */
    public static Context applyLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return update(context, prefs.getString(KEY, "en"));
    }

    /** Saves the language and applies it to the application's resources; returns the application's context. */
    public static Context setLocale(Context context, String language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply();
        return update(context.getApplicationContext(), language);
    }

    private static Context update(Context context, String language) {
        Locale locale = new Locale(language == null || language.isEmpty() ? "en" : language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }
}
