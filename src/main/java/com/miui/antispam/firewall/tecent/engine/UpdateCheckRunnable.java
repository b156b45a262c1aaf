/*
 * Body of the thread that startUpdateCheck launches to run one definition check.
 */
package com.miui.antispam.firewall.tecent.engine;

class UpdateCheckRunnable implements Runnable {
    final FilterService service;

    UpdateCheckRunnable(FilterService filterService) {
        this.service = filterService;
    }

    @Override
    public void run() {
        // Set before check is called; the check and update listeners clear it when the cycle ends.
        this.service.updating = true;
        this.service.updateManager.check(4L, new UpdateCheckListener(this));
    }
}
