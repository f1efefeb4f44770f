package html;

import android.text.Html;
import android.text.Spanned;

/** Turns the HTML text of a profile ("bio_description") into styled text. */
public class HtmlTextParser {

    public Spanned parse(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
