/*
 * Carries the outcome of a certificate check: a success flag, an error type, an optional message
 * and an optional cause. Static factories build the success and failure variants, and the plain
 * failure factories fix the error type at 1. logResult writes to the debug log only for failures,
 * and only when the tag is loggable at level 3, which is Log.DEBUG. The message is read through
 * getMessage rather than the field, so a subclass such as LazyResult can supply the text when the
 * log asks for it.
 */
package common;

import android.util.Log;

import annotation.FallbackMarker;
import annotation.Keep2;
import nullness.MaybeNull;

@com.google.android.gms.common.internal.ShowFirstParty
public class CertificateResult {
    /**
     * This is a shared success instance with error type 3 and no message or cause.
     */
    public static final CertificateResult SUCCESS = new CertificateResult(true, 3, 1, (String) null, (Throwable) null, -1);

    public final boolean success;
    public final int errorType;
    @MaybeNull
    public final String message;
    @MaybeNull
    public final Throwable throwable;

    public CertificateResult(boolean success, int errorType, int unusedCode, @MaybeNull String message, @MaybeNull Throwable throwable, long delay) {
        this.success = success;
        this.errorType = errorType;
        this.message = message;
        this.throwable = throwable;
    }

    // The arguments are ignored; subclasses supply the message themselves.
    public CertificateResult(boolean ignoredSuccess, int ignoredErrorType, int ignoredCode, String ignoredMessage, Throwable ignoredThrowable, long ignoredDelay, byte[] marker) {
        this(false, 1, 5, (String) null, (Throwable) null, -1L);
    }

    @Deprecated
    public static CertificateResult defaultResult() {
        return SUCCESS;
    }

    public static CertificateResult createFailure(@Keep2 String message) {
        return new CertificateResult(false, 1, 5, message, (Throwable) null, -1);
    }

    public static CertificateResult createFailureWithCause(@Keep2 String message, @Keep2 Throwable throwable) {
        return new CertificateResult(false, 1, 5, message, throwable, -1);
    }

    @FallbackMarker(otherwise = 3)
    public static CertificateResult createSuccessWithDelay(int errorType, long delay) {
        return new CertificateResult(true, errorType, 1, (String) null, (Throwable) null, delay);
    }

    public static CertificateResult createFailureDetailed(int errorType, int code, @Keep2 String message, @MaybeNull Throwable throwable) {
        return new CertificateResult(false, errorType, code, message, throwable, -1);
    }

    @MaybeNull
    public String getMessage() {
        return this.message;
    }

    public final void logResult() {
        if (!this.success) {
            if (Log.isLoggable("GoogleCertificatesRslt", 3)) {
                // With a cause, the three-argument Log.d call also logs its stack trace.
                if (this.throwable == null) {
                    Log.d("GoogleCertificatesRslt", this.getMessage());
                } else {
                    Log.d("GoogleCertificatesRslt", this.getMessage(), this.throwable);
                }

            }
        }
    }
}
