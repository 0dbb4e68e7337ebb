/*
 * Countdown used by the dashboard: its ticks do nothing, and when time runs out it shows the
 * fragment's firstButton again and hides secondButton, undoing the swap made on click.
 */
package com.telvevel.logocore.views;

import android.os.CountDownTimer;
import android.view.View;

class DashboardCountDownTimer extends CountDownTimer {

    final DashboardFragment dashboard;

    DashboardCountDownTimer(DashboardFragment dashboard, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.dashboard = dashboard;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        dashboard.firstButton.setVisibility(View.VISIBLE);
        dashboard.secondButton.setVisibility(View.GONE);
    }
}
