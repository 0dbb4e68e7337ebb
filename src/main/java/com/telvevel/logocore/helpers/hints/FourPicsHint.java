/*
 * Install hint with id 68 and amount 1 that completes once the package named below is found.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class FourPicsHint extends AppInstallHint {

  public FourPicsHint(HintManager host) {
    super(host, 68, 1, ResourcesHelper.getString(R.string.fourPicsLabel),
        "com.taplane.fourpics");
  }
}
