/*
 * Install hint with id 65 and amount 1 that completes once the package named below is found.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class FoodQuizHint extends AppInstallHint {

  public FoodQuizHint(HintManager host) {
    super(host, 65, 1, ResourcesHelper.getString(R.string.foodQuizLabel),
        "foodquiz.guessthefood");
  }
}
