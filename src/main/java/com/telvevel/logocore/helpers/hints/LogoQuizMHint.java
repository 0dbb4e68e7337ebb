package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class LogoQuizMHint extends AppInstallHint {

  /**
   * Hint id 71 keys this hint's persisted flags, so it must stay stable.
   */
  public LogoQuizMHint(HintManager host) {
    super(host, 71, 1, ResourcesHelper.getString(R.string.logoQuizMLabel),
        "com.taplane.logoquizm");
  }
}
