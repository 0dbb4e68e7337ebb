package com.telvevel.logocore.helpers.hints;

import app.resources.ResourceIds2;

import com.telvevel.logocore.utils.ResourcesHelper;

public class FourPicsHint extends AppInstallHint {

  /**
   * Hint id 68 keys this hint's persisted flags, so it must stay stable.
   */
  public FourPicsHint(HintManager host) {
    super(host, 68, 1, ResourcesHelper.getString2(ResourceIds2.fourPicsLabel),
        "com.taplane.fourpics");
  }
}
