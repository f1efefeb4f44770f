package chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/** Applies the language chosen on LanguageActivity (LangPref "language_code") to a context. */
public class LocaleHelper {

    private static final String PREFS = "LangPref";
    private static final String KEY = "language_code";

    /** A context whose resources use the saved language (English when none is saved). */
    public static Context applyLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return update(context, prefs.getString(KEY, "en"));
    }

    /** Saves the language and returns a context whose resources use it (screens opened next apply it). */
    public static Context setLocale(Context context, String language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply();
        return update(context, language);
    }

    private static Context update(Context context, String language) {
        Locale locale = new Locale(language == null || language.isEmpty() ? "en" : language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }
}
