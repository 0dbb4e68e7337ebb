package com.telvevel.logocore.helpers.hints;

import app.resources.ResourceIds2;

import com.telvevel.logocore.utils.ResourcesHelper;

public class IconQuizMHint extends AppInstallHint {

  /**
   * Hint id 73 keys this hint's persisted flags, so it must stay stable.
   */
  public IconQuizMHint(HintManager host) {
    super(host, 73, 1, ResourcesHelper.getString2(ResourceIds2.iconQuizMLabel),
        "com.taplane.iconquizm");
  }
}
