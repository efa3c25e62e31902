/*
 * Write-only registration payload: callers fill it through setters and a JSON serializer reads the
 * private fields. There are no getters, so nothing in the app reads these values back.
 */
package pl.cyvorio.android.webservice.model;

/**
 * A registration as sent to the server (users/register), nested under "user".
 */
public class WsUser {

    private String userName;
    private String password;
    private String password2;
    private String email;
    private String facebookId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

}
