/*
 * Plain record of one campaign rule: type, value, amount text and title.
 */
package com.dramevio.paisatoday.models;

public class AppRule {
    public int id;
    public int campaign_id;
    public int type;
    public int value;
    public String amount;
    public String title;
}
