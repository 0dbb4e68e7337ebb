/*
 * Install hint with id 67 and amount 1 that completes once the package named below is found.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;

public class EmojisQuizHint extends AppInstallHint {

  public EmojisQuizHint(HintManager host) {
    super(host, 67, 1, ResourcesHelper.getString(R.string.emojisQuizLabel),
        "com.taplane.emojisquiz");
  }
}
