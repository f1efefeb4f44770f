/*
 * Clickable text span that hands its URL to whichever app handles ACTION_VIEW for it.
 */
package chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.AppLog;

/** A link that opens its URL in the browser when tapped. */
public class UrlClickSpan extends ClickableSpan {

    private final String url;

    public UrlClickSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the start work when the widget's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app able to open the URL, the tap only logs instead of crashing.
            widget.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error("UrlClickSpan", "no app opens " + url);
        }
    }
}
