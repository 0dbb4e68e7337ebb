/*
 * Install hint with id 70 and amount 1 that completes once the package named below is found.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class TwoPicsOneSongHint extends AppInstallHint {

  public TwoPicsOneSongHint(HintManager host) {
    super(host, 70, 1, ResourcesHelper.getString(R.string.twoPicsOneSongLabel),
        "com.taplane.twopicsonesong");
  }
}
