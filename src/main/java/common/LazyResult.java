package common;

import java.util.concurrent.Callable;

public final class LazyResult extends CertificateResult {
    public final Callable callable;

    /**
     * This result is always a failure with no stored message.
     */
    public LazyResult(Callable callable, byte[] marker) {
        super(false, 1, 5, (String) null, (Throwable) null, -1L, (byte[]) null);
        this.callable = callable;
    }

    // The message is produced by the callable each time it is requested.
    @Override
    public final String getMessage() {
        try {
            return (String) this.callable.call();
        } catch (Exception c) {
            // Checked exceptions from the callable are rethrown unchecked, so getMessage can
            // throw.
            throw new RuntimeException(c);
        }
    }
}
