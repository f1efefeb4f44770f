/*
 * Clickable coloured link span for a PlaceDetail screen; a click passes the text view stored at
 * construction to the application's temporary-disable helper.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

class PlaceDetailCopyListener extends PlaceDetail.ColoredLinkSpan {
    final PlaceDetail placeDetail;
    final TextView targetView;

    PlaceDetailCopyListener(PlaceDetail placeDetail, Context context, TextView textView) {
        // ColoredLinkSpan is an inner class of PlaceDetail, so the outer instance has to be
        // supplied through this qualified super call.
        placeDetail.super(context);
        this.placeDetail = placeDetail;
        this.targetView = textView;
    }

    @Override
    public void onClick(View view) {
        MeetDocApplication.disableViewTemporarily(this.targetView);
    }
}
