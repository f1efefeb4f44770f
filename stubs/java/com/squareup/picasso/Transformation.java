// Stand-in for Picasso (its AAR needs unserved support libraries): only the members this app calls.
package com.squareup.picasso;

import android.graphics.Bitmap;

/** Changes a loaded bitmap before it is shown. */
public interface Transformation {
    Bitmap transform(Bitmap source);

    String key();
}
