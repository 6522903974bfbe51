package com.dramevio.paisatoday.models;

/**
 * rule_type and status are int codes, as the inline notes describe.
 */
public class AppStatus {
    public int id;
    public int campaign_id;
    public int rule_type;//2 for opening it for first time
    public int status;//1 for code 200
}
