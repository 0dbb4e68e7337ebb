package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class LogoGameHint  extends AppInstallHint {

  /**
   * Hint id 61 keys this hint's persisted flags, so it must stay stable.
   */
  public LogoGameHint(HintManager host) {
    super(host, 61, 1, ResourcesHelper.getString(R.string.logoGameLabel),
        "com.telvevel.logogame");
  }
}
