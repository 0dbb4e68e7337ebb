package com.telvevel.logocore.utils;

import i.a.n.a;

/**
 * Single getter; implementations decide where the returned value comes from.
 */
public interface SessionProvider {
    public a getSession();
}
