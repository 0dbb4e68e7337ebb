/*
 * Install hint with id 72 and amount 1 that completes once the package named below is found.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class FoodQuizMHint extends AppInstallHint {

  public FoodQuizMHint(HintManager host) {
    super(host, 72, 1, ResourcesHelper.getString(R.string.foodQuizMLabel),
        "com.taplane.foodquizm");
  }
}
