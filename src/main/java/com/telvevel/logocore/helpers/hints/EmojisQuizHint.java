package com.telvevel.logocore.helpers.hints;

import app.resources.ResourceIds2;

import com.telvevel.logocore.utils.ResourcesHelper;

public class EmojisQuizHint extends AppInstallHint {

  /**
   * Hint id 67 keys this hint's persisted flags, so it must stay stable.
   */
  public EmojisQuizHint(HintManager host) {
    super(host, 67, 1, ResourcesHelper.getString2(ResourceIds2.emojisQuizLabel),
        "com.taplane.emojisquiz");
  }
}
