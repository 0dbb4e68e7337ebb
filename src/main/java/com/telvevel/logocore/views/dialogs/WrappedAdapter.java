package com.telvevel.logocore.views.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import g.h.a.b.d.a;

/**
 * Adds no behaviour: the constructor and the override of b both pass straight to the superclass.
 */
public class WrappedAdapter extends a {
    public WrappedAdapter(@NonNull BaseAdapter adapter) {
        super(adapter);
    }

    @Override
    @NonNull
    public g.i.a.a b(@NonNull ViewGroup parent, @NonNull View child) {
        return super.b(parent, child);
    }
}
