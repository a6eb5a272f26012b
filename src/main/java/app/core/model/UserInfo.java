/*
 * Holds the signed-in user's fields. Name, email and mobile have setters, which ApiRequestTask
 * uses to refresh them after a successful reply that carries the user. The id, authId and
 * loginType are fixed when the object is constructed.
 */
package app.core.model;

import java.io.Serializable;

/**
 * The signed-in user. loginType is "normal" for email logins and "google" for Google sign-in,
 * whose uid is kept as authId.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * authId has no getter here; only the constructor sets it.
     */
    private String id, name, email, mobile, authId, loginType;

    public UserInfo(String id, String name, String email, String mobile, String authId, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.authId = authId;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLoginType() {
        return loginType;
    }
}
