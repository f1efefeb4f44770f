// Stand-in for Picasso (its AAR needs unserved support libraries): only the members this app calls.
package com.squareup.picasso;

/** How a request uses the disk cache. */
public enum NetworkPolicy {
    NO_CACHE
}
