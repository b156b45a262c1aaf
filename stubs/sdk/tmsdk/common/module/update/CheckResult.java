package tmsdk.common.module.update;

import java.util.List;

/**
 * Stand-in for the security SDK's update check answer: the updates available.
 */
public class CheckResult {
    public List<UpdateInfo> mUpdateInfoList;
}
