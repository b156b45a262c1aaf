package tmsdk.common.module.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the security SDK's data updater. There is no update server and the stand-in holds
 * no newer data files, so a check answers that nothing is to update, and an update of any list
 * finishes at once.
 */
public class UpdateManager {
    public void check(long flags, ICheckListener listener) {
        listener.onCheckStarted();
        CheckResult result = new CheckResult();
        result.mUpdateInfoList = new ArrayList<UpdateInfo>();
        listener.onCheckFinished(result);
    }

    public void update(List<UpdateInfo> updates, IUpdateListener listener) {
        listener.onUpdateStarted();
        listener.onUpdateFinished();
    }
}
