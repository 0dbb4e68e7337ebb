/*
 * Supplies the fixed image URL used as the default profile picture.
 */
package com.telvevel.logocore.utils;

public class DefaultProfilePic {

    public static String getDefaultProfilePicUrl() {
        return "https://demos.example/isl-profile-pic/image/person.png";
    }

}
