/*
 * Holds one string resource, looked up through ResourcesHelper when the object is built.
 */
package com.telvevel.logocore.utils;

public class LocalizedText {
    public String text;

    public LocalizedText(int normalId, int smallId) {
        text = ResourcesHelper.getString(normalId);
    }
}
