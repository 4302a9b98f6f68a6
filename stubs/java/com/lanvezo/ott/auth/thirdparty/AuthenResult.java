// Stand-in for the OTT sign-in SDK (see AuthenManager): what a sign-in hands back.
package com.lanvezo.ott.auth.thirdparty;

public class AuthenResult {
    private final String mUserID;
    private final String mUserGroup;
    private final String mUserToken;
    private final String mLOGAddress;
    private final String mDTAlogAddress;

    AuthenResult(String userID, String userGroup, String userToken, String logAddress, String dtaLogAddress) {
        mUserID = userID;
        mUserGroup = userGroup;
        mUserToken = userToken;
        mLOGAddress = logAddress;
        mDTAlogAddress = dtaLogAddress;
    }

    public String getUserID() {
        return mUserID;
    }

    public String getUserGroup() {
        return mUserGroup;
    }

    public String getUserToken() {
        return mUserToken;
    }

    /** Base address of the play-log server (no trailing slash). */
    public String getLOGAddress() {
        return mLOGAddress;
    }

    /** Base address of the data-analysis log server (no trailing slash). */
    public String getDTAlogAdress() {
        return mDTAlogAddress;
    }
}
