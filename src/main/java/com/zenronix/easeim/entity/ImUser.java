/*
 * Holds the user's identity fields for the IM module; id and name have setters, while department,
 * department id and latn id are only read here.
 */
package com.zenronix.easeim.entity;

import java.io.Serializable;

/**
 * The logged-in IM user: id, display name, department and local network (latn) id.
 */
public class ImUser implements Serializable {

    /**
     * A fixed version id keeps serialized copies matching after compatible class edits that would
     * change a computed id.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String userDepartment;
    private String userDepartmentId;
    private String latnID;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDepartment() {
        return userDepartment;
    }

    public void setUserDepartment(String userDepartment) {
        this.userDepartment = userDepartment;
    }

    public String getUserDepartmentId() {
        return userDepartmentId;
    }

    public String getLatnID() {
        return latnID;
    }
}
