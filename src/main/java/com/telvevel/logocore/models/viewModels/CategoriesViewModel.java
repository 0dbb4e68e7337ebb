/*
 * Caches categories by id in insertion order and answers name lookups, returning null for unknown
 * ids. Categories are read through CategoryDao, with a language-specific query whenever the app
 * language is not en.
 */
package com.telvevel.logocore.models.viewModels;

import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.models.types.Category;

import app.data.store.CategoryDao;

import java.util.LinkedHashMap;

public class CategoriesViewModel {
    LinkedHashMap<Integer, Category> categories = new LinkedHashMap<>();

    /**
     * Writes one category through the caller's open database handle.
     */
    public static void sync_dbSave(SQLiteDatabase db, Category category) {
        CategoryDao.saveCategory(db, category);
    }

    public void fetch() {
        if (!LocaleHelper.getLanguage().equals("en"))
            categories = CategoryDao.getCategoriesForLanguage();
        else
            categories = CategoryDao.getCategories();
    }

    public String getNameById(int tid) {
        if (categories.containsKey(tid))
            return categories.get(tid).getName();
        else return null;
    }

    public void loadData() {
        fetch();
    }

    public void reload() {
        categories = new LinkedHashMap<>();
        fetch();
    }
}
