/*
 * Hint that opens the offerwall when online. Its amount of -99 makes the title use the variable
 * text. It reports itself never completed or claimed and ignores complete and claim, so it stays
 * listed and never adds to the ready count. Its readiness is the offerwall's own.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.engagement.offerwall.OfferwallProvider;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;

public class OfferwallHint extends Hint2 implements HintOffer {
  public OfferwallHint(HintManager host){
    super(host, 10, 1, R.drawable.hintOfferwall,
        ResourcesHelper.getString(R.string.offerwallLabel), -99);
  }

  @Override
  public void onAction() {
    AppUtils.runIfOnline(host.getActivity(), new AppUtils.VoidCallback() {
      @Override public void call() {
        OfferwallProvider provider = (OfferwallProvider)host.getActivity();
        if(provider != null) {
          provider.getOfferwall().show();
        }
      }
    });
  }

  public boolean isCompleted(){
    return false;
  }

  public boolean isClaimed(){
    return false;
  }

  public void complete(){ }

  public void claim(){ }

  @Override
  public boolean isReady() {
    // A missing activity means no offerwall to ask, so the offer is not ready.
    if(host.getActivity() == null)
      return false;

    OfferwallProvider provider = (OfferwallProvider)host.getActivity();
    if(provider == null)
      return false;

    return provider.getOfferwall().isReady();
  }

  @Override
  public void onDismiss() {
    // None
  }
}
