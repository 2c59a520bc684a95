/*
 * Gives each of seven identity providers a fixed lowercase code string, which getCode returns as
 * text.
 */
package com.teltarix;

/**
 * Identity providers a player can sign in with.
 */
public class KGIdpProfile {

    public enum KGIdpCode {
        Kakao("kakao"),
        Facebook("facebook"),
        Google("google"),
        SigninWithApple("siwa"),
        Gamania("gamania"),
        Twitter("twitter"),
        Guest("guest");

        private final String code;

        KGIdpCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
