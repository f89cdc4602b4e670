/*
 * Closes a Closeable without losing an exception that is already being handled. With no prior
 * throwable a close failure propagates unchanged; otherwise the close failure is handed to
 * ExceptionUtils together with the prior throwable and is not rethrown. A null closeable is
 * ignored.
 */
package app.io;

import java.io.Closeable;

import version.ExceptionUtils;

public final class Closeables {

    public static final void closeWithSuppressed(Closeable closeable, Throwable throwable) {
        try {
            if (null == closeable)
                return;

            if (null == throwable) {
                closeable.close();
            } else {
                try {
                    // keep the original exception and record the close failure on it
                    closeable.close();
                } catch (Throwable possibleSuppressed) {
                    ExceptionUtils.addSuppressed(throwable, possibleSuppressed);
                }
            }
        } catch (Throwable useException) {
            // Any Throwable reaching this point, checked or not, leaves through sneakyThrow, so
            // the method needs no throws clause.
            throw sneakyThrow(useException);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
