/*
 * The outcome categories an ApiResult holds in its status field.
 */
package pl.cyvorio.android.model.remote;

public enum ResultStatus {
    OK, CANCEL, ERROR, INCORRECT_USAGE, SKIP, NEED_AUTH, NEED_REFRESH
}
