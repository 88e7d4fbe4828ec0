/*
 * A drawer menu row holding only its title, set once.
 */
package com.lantatia.ott.model;

public class NavDrawerItem {
    private String title;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
