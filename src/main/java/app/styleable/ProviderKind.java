/*
 * Two constants, each carrying a fixed integer code returned by getCode.
 */
package app.styleable;

public enum ProviderKind {
    INTERNAL(100),
    GOOGLE(200);

    private final int code;

    ProviderKind(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
