package com.telvevel.logocore.helpers.hints;

import app.resources.ResourceIds2;

import com.telvevel.logocore.utils.ResourcesHelper;

public class FoodQuizHint extends AppInstallHint {

  /**
   * Hint id 65 keys this hint's persisted flags, so it must stay stable.
   */
  public FoodQuizHint(HintManager host) {
    super(host, 65, 1, ResourcesHelper.getString2(ResourceIds2.foodQuizLabel),
        "foodquiz.guessthefood");
  }
}
