package tmsdk.common.module.update;

/**
 * Stand-in for the security SDK's update check callbacks.
 */
public interface ICheckListener {
    void onCheckStarted();

    void onCheckEvent(int event);

    void onCheckCanceled();

    void onCheckFinished(CheckResult result);
}
