package com.telvevel.logocore.models.viewModels;

import com.telvevel.logocore.models.types.Hint;

import app.data.store.HintDao;

import java.util.ArrayList;

/**
 * Reads the hints a user of the old users database used, for migrating them.
 */
public class HintsViewModel {

    public static ArrayList<Hint> dbFetchAll(long uid) {
        return HintDao.getHints(uid);
    }
}
