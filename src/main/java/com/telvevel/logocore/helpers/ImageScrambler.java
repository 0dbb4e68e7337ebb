/*
 * Cuts a bitmap into a rows by cols grid of tiles and reorders them with a seeded shuffle, so the
 * same seed always yields the same layout. Output bitmaps are reused through the ImageLoader
 * memory cache under three rotating keys. A static map records which seed last used each key, and
 * scramble reads the grid size from Config.
 */
package com.telvevel.logocore.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.LogHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ImageScrambler {
    /**
     * Maps cache key to seed; because only three keys are ever used, it never holds more than
     * three entries.
     */
    private static HashMap<String, String> shuffleKeys = new HashMap<>();
    private static int bitmapSlot = 0;

    public static Bitmap scramble(Bitmap bitmap, int seed) {
        int rows = Config.scrambled_image_total_rows;
        int cols = Config.scrambled_image_total_cols;
        return scrambleBitmap(bitmap, rows, cols, seed);
    }

    public static Bitmap scrambleBitmap(Bitmap bitmap, int rows, int cols, int seed) {

        int src_height = bitmap.getHeight();
        int src_width = bitmap.getWidth();
        int output_height = src_height;
        int output_width = src_width;
        // Integer division drops remainder pixels: a 100 px tall image in 3 rows gives 33 px tiles
        // covering rows 0 to 98, leaving row 99 undrawn. Zero rows or cols throws
        // ArithmeticException.
        int destHeight = src_height / rows;
        int destWidth = src_width / cols;

        List<Rect> listSrc = new ArrayList<Rect>(rows*cols);

        for (int y = 0; y < rows*destHeight; y+= destHeight) {
            for (int x = 0; x < cols*destWidth; x+= destWidth) {
                listSrc.add(new Rect(x, y, x + destWidth, y + destHeight));
            }
        }

        List<Rect> listDest = new ArrayList<>(listSrc);
        Collections.shuffle(listDest, new Random(seed));

        Bitmap output = null;
        String bmpKey = null;

        // A new seed takes the next of three slots in turn and overwrites that slot's old seed,
        // while a seed already seen reuses its slot. The returned bitmap is therefore shared and
        // is redrawn by later calls with that seed or slot.
        if(!shuffleKeys.containsValue(String.valueOf(seed))){
            bitmapSlot++;
            if(bitmapSlot > 3){
                bitmapSlot = 1;
            }
            bmpKey = "shuffled_bitmap_" + bitmapSlot;
            shuffleKeys.put(bmpKey, String.valueOf(seed));
        } else {
            for (Map.Entry<String, String> entry : shuffleKeys.entrySet()) {
                if(entry.getValue().equals(String.valueOf(seed))){
                    bmpKey = entry.getKey();
                }
            }
        }

        LogHelper.logDebug("ScrambleImageHelper", "Key: " + bmpKey);

        if(bmpKey != null && !bmpKey.isEmpty()){
            output = ImageLoader.getInstance().getMemoryCache().get(bmpKey);
        }

        // When nothing comes back for the key, or the cached bitmap has other dimensions, a new
        // bitmap the size of the source is created and passed over under that key.
        if(output == null || output.getWidth() != output_width || output.getHeight() != output_height) {
            output = Bitmap.createBitmap(output_width, output_height, Bitmap.Config.ARGB_8888);
            ImageLoader.getInstance().getMemoryCache().put(bmpKey, output);
        }

        Canvas canvas = new Canvas(output);

        int i = 0;
        while(i < listSrc.size()) {
            canvas.drawBitmap(bitmap, listSrc.get(i), listDest.get(i), null);
            ++i;
        }

        return output;
    }
}
