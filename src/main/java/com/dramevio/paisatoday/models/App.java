package com.dramevio.paisatoday.models;

import java.io.Serializable;

/**
 * Serializable plain record of one app entry: identifiers, package, display text, icon, url, and
 * an amount and start and end dates held as strings.
 */
public class App implements Serializable {
    public int id;
    public int type;
    public String name;
    public String app_package;
    public String title;
    public String description;
    public String icon;
    public String url;
    public String amount;
    public String end_date;
    public String start_date;
}
