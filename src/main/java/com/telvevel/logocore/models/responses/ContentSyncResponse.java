/*
 * Gson fills this payload of a content sync: lists of logos, packs, pack types, categories,
 * languages, per-language logo entries and pack-type statistics, plus an integer time. It holds no
 * logic beyond its accessors and toString, so callers read each list directly and must handle
 * whichever ones the response left out.
 */
package com.telvevel.logocore.models.responses;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.models.types.Category;
import com.telvevel.logocore.models.types.Language;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.types.PackTypeStats;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ContentSyncResponse {
    /**
     * A list whose key is missing from the JSON stays null, because neither the constructor nor a
     * field initialiser sets it.
     */
    private ArrayList<Logo> logos;
    private ArrayList<Pack> packs;
    private ArrayList<PackType> types;
    private ArrayList<Category> categories;
    private ArrayList<Language> languages;

    /**
     * When reading, Gson accepts either "logosLangs" or "logos_langs"; when writing, it uses
     * "logosLangs". The entries share the Logo type with logos.
     */
    @SerializedName(alternate = "logos_langs", value = "logosLangs")
    private ArrayList<Logo> logosLanguage;
    /**
     * Reads "typesStats" or "types_stats" and writes "typesStats".
     */
    @SerializedName(alternate = "types_stats", value = "typesStats")
    private ArrayList<PackTypeStats> typesStats;

    private int time;

    public ContentSyncResponse() {
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public ArrayList<Logo> getLogos() {
        return logos;
    }

    public ArrayList<Logo> getLogosLanguage() {
        return logosLanguage;
    }

    public ArrayList<Pack> getPacks() {
        return packs;
    }

    public int getTime() {
        return time;
    }

    public ArrayList<PackType> getTypes() {
        return types;
    }

    public ArrayList<PackTypeStats> getTypesStats() {
        return typesStats;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    public void setLogos(ArrayList<Logo> logos) {
        this.logos = logos;
    }

    public void setLogosLanguage(ArrayList<Logo> logosLanguage) {
        this.logosLanguage = logosLanguage;
    }

    public void setPacks(ArrayList<Pack> packs) {
        this.packs = packs;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTypes(ArrayList<PackType> types) {
        this.types = types;
    }

    public void setTypesStats(ArrayList<PackTypeStats> typesStats) {
        this.typesStats = typesStats;
    }

    /**
     * Prints every list in full through each element's own toString, so the output grows with the
     * size of the payload.
     */
    @Override
    public String toString() {
        return "ContentSyncResponse{" +
                "logos=" + logos +
                ", packs=" + packs +
                ", types=" + types +
                ", categories=" + categories +
                ", languages=" + languages +
                ", logosLanguage=" + logosLanguage +
                ", typesStats=" + typesStats +
                ", time=" + time +
                '}';
    }
}
