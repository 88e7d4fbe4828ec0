/*
 * Holds one search-drawer row: a title, an int icon, a type string and a serID. The constructor
 * fixes all four, and getters read them.
 */
package com.lantatia.ott.model;

public class SearchDrawerItem {
    private String title;
    private int icon;
    private String type;
    private int serID;
    private String catchupSId;

    public SearchDrawerItem(String title, int icon, String type, int serID) {
        this.title = title;
        this.icon = icon;
        this.type = type;
        this.serID = serID;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public int getSerID() {
        return serID;
    }

    public String getcatchupSId() {
        return catchupSId;
    }
}
