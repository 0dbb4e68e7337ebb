package com.telvevel.logocore.helpers.hints;

import app.resources.ResourceIds2;

import com.telvevel.logocore.utils.ResourcesHelper;

public class LogoQuizMHint extends AppInstallHint {

  /**
   * Hint id 71 keys this hint's persisted flags, so it must stay stable.
   */
  public LogoQuizMHint(HintManager host) {
    super(host, 71, 1, ResourcesHelper.getString2(ResourceIds2.logoQuizMLabel),
        "com.taplane.logoquizm");
  }
}
