/*
 * Hosts multiplayer play: it sets the layout and places an MPPlayFragment into mainContainer,
 * tagged with its class name.
 */
package com.telvevel.logocore.views.multiplayer;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.telvevel.logocore.views.BaseActivity;

import com.telvevel.logocore.R;

public class MPMainActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mpMainActivity);

        MPPlayFragment f = MPPlayFragment.newInstance();
        String fragmentTag = MPPlayFragment.class.getSimpleName();

        // After recreation the fragment manager restores the tagged fragment itself, so the
        // replace runs only when no fragment with that tag exists; this avoids a second copy.
        if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.mainContainer, f, fragmentTag);
            transaction.commit();
        }
    }
}
