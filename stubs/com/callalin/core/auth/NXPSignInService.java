/*
 * Stand-in for the sign-in service's "update primary platform" call (an outside service that is
 * not part of this repository). It signs nobody in and stores nothing: it answers success for the
 * platform type asked, at once, on the caller's thread.
 */
package com.callalin.core.auth;

public class NXPSignInService {

    public interface UpdatePrimaryPlatformListener {
        /** errorCode 0 is success; primaryPlatformType is the type now primary. */
        void onResult(int errorCode, String errorMessage, String primaryPlatformType);
    }

    public static void updatePrimaryPlatform(String ppToken, String primaryPlatformType, String userId,
                                             UpdatePrimaryPlatformListener listener) {
        listener.onResult(0, null, primaryPlatformType);
    }
}
