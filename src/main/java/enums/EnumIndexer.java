package enums;

/** Builds an EnumIndex over an enum's values. */
public class EnumIndexer {

    public static <E extends Enum<E>> EnumIndex<E> of(E[] values) {
        return new EnumIndex<>(values);
    }
}
