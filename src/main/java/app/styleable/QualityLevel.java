/*
 * Three constants ranked by an integer from 1 to 3, returned by getRank.
 */
package app.styleable;

public enum QualityLevel {
    FAST(1),
    NORMAL(2),
    ENHANCED(3);

    private final int rank;

    QualityLevel(int rank) {
        this.rank = rank;
    }

    public final int getRank() {
        return rank;
    }
}
