/*
 * Base dialog holding an optional LogoViewHolder listener that subclasses read; it may be null.
 */
package com.telvevel.logocore.views.dialogs;

import androidx.annotation.Nullable;

import com.telvevel.logocore.views.adapters.LogoViewHolder;

public class ListenerDialog extends BaseDialog {

    public void setListener(LogoViewHolder listener) {
        this.listener = listener;
    }

    @Nullable
    protected LogoViewHolder listener;
}
