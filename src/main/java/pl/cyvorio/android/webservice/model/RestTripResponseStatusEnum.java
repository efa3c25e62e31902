/*
 * Upload outcomes the webservice reports for a trip: failure or success.
 */
package pl.cyvorio.android.webservice.model;

public enum RestTripResponseStatusEnum {
    UPLOAD_ERROR, UPLOAD_OK
}
