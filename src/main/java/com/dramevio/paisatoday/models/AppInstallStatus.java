/*
 * Plain record pairing an app package and campaign with a rule type and status.
 */
package com.dramevio.paisatoday.models;

public class AppInstallStatus {
    public int id;
    public String app_package;
    public int campaign_id;
    public int rule_type;
    public int status;
}
