/*
 * Holds the numeric rule type code for installing and trying an app.
 */
package com.dramevio.paisatoday.models;

public class Rules {
   public static final int INSTALL_AND_TRY_THE_APP = 4;
}
