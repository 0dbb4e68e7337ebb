package com.telvevel.logocore.models.socket;

import java.util.ArrayList;

/**
 * Payload of the "startLoading" socket event: the logos of the match, to load before it starts.
 */
@SuppressWarnings("unused")
public class LoadingObject {
    private ArrayList<LogoObject> logos;

    public ArrayList<LogoObject> getLogos() {
        return logos;
    }
}
