package exceptions;

/** Helpers for exceptions. */
public class ThrowableUtils {

    /** Records suppressed on error, unless they are the same throwable. */
    public static void addSuppressed(Throwable error, Throwable suppressed) {
        if (error != null && suppressed != null && error != suppressed) {
            error.addSuppressed(suppressed);
        }
    }
}
