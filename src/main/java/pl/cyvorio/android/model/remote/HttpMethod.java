/*
 * Enumerates two HTTP request methods, GET and POST.
 */
package pl.cyvorio.android.model.remote;

public enum HttpMethod {
    GET, POST
}
