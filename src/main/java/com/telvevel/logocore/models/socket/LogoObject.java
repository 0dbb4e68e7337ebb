/*
 * A serializable quiz item with question text, an optional question image URL, an answer image URL
 * and option strings. It also has deprecated static helpers that build CDN image URLs from a logo
 * id.
 */
package com.telvevel.logocore.models.socket;

import android.text.TextUtils;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.config.ConfigManager;

import java.io.Serializable;
import java.util.ArrayList;

public class LogoObject implements Serializable {
    private String question, imageQ, imageA;
    private ArrayList<String> options;

    @Deprecated
    public static String buildImageUrl(String logoId) {
        // The id is lowercased before the extension check, so "Foo.PNG" becomes "foo.png" and,
        // with Config.use_jpeg_images on, "foo.jpg", which is then appended to the server URL.
        String imageName = logoId.toLowerCase();
        if (Config.use_jpeg_images && imageName.endsWith(".png"))
            imageName = imageName.replace(".png", ".jpg");

        return getImageServerUrl() + imageName;
    }

    @Deprecated
    public static String getImageServerUrl() {
        // The result is CDN base + "logos/" + size name + "/", ending in the slash after which
        // buildImageUrl appends the file name.
        return ConfigManager.getInstance().getCdnUrl() + "logos/" + Config.logo_image_size_name + "/";
    }

    public String getAnswerImageUrl() {
        return imageA;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionImageUrl() {
        return imageQ;
    }

    public boolean hasQuestionImage() {
        // TextUtils.isEmpty treats both null and "" as no question image.
        return !TextUtils.isEmpty(imageQ);
    }

    public void setImageA(String imageA) {
        this.imageA = imageA;
    }

    public void setImageQ(String imageQ) {
        this.imageQ = imageQ;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
