/*
 * Declares two shared string constants, one for registration completion and one for the token-sent
 * state.
 */
package com.dramevio.paisatoday.gcm;

public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
