package com.telvevel.logocore.utils;

import g.i.a.a;

/**
 * All three callbacks are no-ops, so subclasses override only what they need.
 */
public abstract class EmptyListenerAdapter implements a.a_2 {

    @Override
    public void a(a video) {
    }

    @Override
    public void b(a video) {
    }

    @Override
    public void c(a video) {
    }
}
