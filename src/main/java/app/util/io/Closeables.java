/*
 * Closes a resource either on its own or while another error is already propagating. With no
 * pending error, any failure from close is rethrown unchanged, even a checked one. With a pending
 * error, the close failure is attached to it as suppressed and the method returns normally.
 */
package app.util.io;

import java.io.Closeable;
import exceptions.ThrowableUtils;

public abstract class Closeables {
    public static final void closeSuppressed(Closeable closeable, Throwable error) {
        if (closeable == null) {
            return;
        }
        if (error == null) {
            try {
                closeable.close();
            } catch (Throwable closeError) {
                // The type argument makes the compiler treat the caught throwable as unchecked;
                // the throw here only satisfies the compiler, since rethrow itself throws.
                throw Closeables.<RuntimeException>rethrow(closeError);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            ThrowableUtils.addSuppressed(error, closeError);
        }
    }

    // Rethrows a checked throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
