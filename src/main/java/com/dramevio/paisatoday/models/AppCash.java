/*
 * Plain record of an app reward entry: icon, title, amount, campaign and install time.
 */
package com.dramevio.paisatoday.models;

public class AppCash {
    public String icon;
    public String title;
    public int amount;
    public int campaign_id;
    public String installed_on;
}
