/*
 * Outcomes the webservice reports for a user's login and registration requests.
 */
package pl.cyvorio.android.webservice.model;

public enum RestUserResponseStatusEnum {
    INVALID_LOGIN_OR_PASSWORD, LOGIN_EXISTS, LOGIN_OK, PASSWORDS_MISMATCH, REGISTER_OK, REGISTER_ERROR
}
