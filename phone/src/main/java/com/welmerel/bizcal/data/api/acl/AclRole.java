package com.welmerel.bizcal.data.api.acl;

/**
 * Access roles of a Google calendar ACL rule. The declaration order is the order of the sharing
 * dialog (headers and role popup), so it must not change. toString gives the API's role name,
 * which fromString reads back.
 */
public enum AclRole {
    OWNER("owner"),
    WRITER("writer"),
    READER("reader"),
    FREE_BUSY_READER("freeBusyReader"),
    NONE("none");

    private final String mApiName;

    AclRole(String apiName) {
        mApiName = apiName;
    }

    /** The role for an API role name; unknown or null names give NONE. */
    public static AclRole fromString(String apiName) {
        if (apiName != null) {
            for (AclRole role : values()) {
                if (role.mApiName.equalsIgnoreCase(apiName)) {
                    return role;
                }
            }
        }
        return NONE;
    }

    @Override
    public String toString() {
        return mApiName;
    }
}
