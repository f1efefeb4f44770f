/*
 * Two traversal directions, with an index built once from values().
 */
package app.util.io;

import enums.EnumIndex;
import enums.EnumIndexer;

public enum TraversalOrder {
    TOP_DOWN,
    BOTTOM_UP;

    private static final EnumIndex lookup = EnumIndexer.of(values());
}
