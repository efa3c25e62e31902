/*
 * Mutable result record for a remote call, carrying a message, an int code, an optional Exception,
 * an untyped data payload, a ResultStatus and an optional HTTP status. Code, error and httpCode
 * can be set but have no getters here, and callers must cast data themselves.
 */
package pl.cyvorio.android.model.remote;

public final class ApiResult {
    private String message;
    private int code;
    private Exception error;
    private Object data;
    private ResultStatus status;
    /**
     * Boxed, so an unset HTTP status stays null, whereas the primitive code defaults to 0.
     */
    private Integer httpCode;

    public final String getMessage() {
        return message;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final void setError(final Exception error) {
        this.error = error;
    }

    public final void setCode(final int code) {
        this.code = code;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(final Object data) {
        this.data = data;
    }

    public final ResultStatus getStatus() {
        return status;
    }

    public final void setStatus(final ResultStatus status) {
        this.status = status;
    }

    public final void setHttpCode(final Integer httpCode) {
        this.httpCode = httpCode;
    }
}
