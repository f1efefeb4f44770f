package enums;

import java.util.HashMap;
import java.util.Map;

/** Looks enum constants up by name. */
public class EnumIndex<E extends Enum<E>> {

    private final Map<String, E> byName = new HashMap<>();

    EnumIndex(E[] values) {
        for (E value : values) {
            byName.put(value.name(), value);
        }
    }

    /** The constant of that name, or null. */
    public E get(String name) {
        return byName.get(name);
    }
}
