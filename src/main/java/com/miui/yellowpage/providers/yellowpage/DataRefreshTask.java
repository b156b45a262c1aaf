/*
 * Refreshes yellow-page, category, service, navigation, city and config data in that fixed order
 * on the running thread, then uploads statistics.
 */
package com.miui.yellowpage.providers.yellowpage;

import android.content.Context;

import com.miui.yellowpage.service.StatisticUploader;

class DataRefreshTask implements Runnable {
    
    final YellowPageUpdateService service;
    final Context context;
    
    DataRefreshTask(YellowPageUpdateService service, Context context) {
        this.service = service;
        this.context = context;
    }
    
    @Override
    public void run() {
        service.updateYellowPageData(context);
        service.updateCategoryData(context);
        service.updateServiceData(context);
        service.updateNavigationData(context);
        service.updateCityData(context);
        service.updateConfigData(context);
        // Runs only after all six update calls have returned.
        StatisticUploader.uploadStatistics(context);
    }
}
