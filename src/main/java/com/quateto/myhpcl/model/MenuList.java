package com.quateto.myhpcl.model;

/**
 * One "What's New" entry: its name, its address and its type ("page" or a file).
 */
public class MenuList {

    private String menu_name;

    private String menu_url;

    private String menu_type;

    public String getMenu_name() {
        return menu_name;
    }

    public String getMenu_url() {
        return menu_url;
    }

    public String getMenu_type() {
        return menu_type;
    }
}
