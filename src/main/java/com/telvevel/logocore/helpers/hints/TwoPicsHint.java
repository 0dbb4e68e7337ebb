package com.telvevel.logocore.helpers.hints;

import app.resources.ResourceIds2;

import com.telvevel.logocore.utils.ResourcesHelper;

public class TwoPicsHint extends AppInstallHint {

  /**
   * Hint id 69 keys this hint's persisted flags, so it must stay stable.
   */
  public TwoPicsHint(HintManager host) {
    super(host, 69, 1, ResourcesHelper.getString2(ResourceIds2.twoPicsLabel),
        "com.taplane.twopics");
  }
}
