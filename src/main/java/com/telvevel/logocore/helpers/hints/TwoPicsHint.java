/*
 * Install hint with id 69 and amount 1 that completes once the package named below is found.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class TwoPicsHint extends AppInstallHint {

  public TwoPicsHint(HintManager host) {
    super(host, 69, 1, ResourcesHelper.getString(R.string.twoPicsLabel),
        "com.taplane.twopics");
  }
}
