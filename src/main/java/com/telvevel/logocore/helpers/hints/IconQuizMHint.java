package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class IconQuizMHint extends AppInstallHint {

  /**
   * Hint id 73 keys this hint's persisted flags, so it must stay stable.
   */
  public IconQuizMHint(HintManager host) {
    super(host, 73, 1, ResourcesHelper.getString(R.string.iconQuizMLabel),
        "com.taplane.iconquizm");
  }
}
