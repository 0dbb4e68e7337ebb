/*
 * Holds one category's id, name, language and enabled flag; the constructor sets only the id and
 * name.
 */
package com.telvevel.logocore.models.types;

/**
 * One CATEGORIES row.
 */
public class Category {
    private int cid;
    private String name;
    private String lang;
    private String enabled;

    /**
     * lang and enabled are not assigned here, so getLang and getEnabled return null for objects
     * built this way.
     */
    public Category(int cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getLang() {
        return lang;
    }

    public String getEnabled() {
        return enabled;
    }
}
