package tmsdk.common.module.update;

/**
 * Stand-in for the security SDK's update callbacks.
 */
public interface IUpdateListener {
    void onUpdateStarted();

    void onUpdateEvent(UpdateInfo info, int event);

    void onProgressChanged(UpdateInfo info, int progress);

    void onUpdateCanceled();

    void onUpdateFinished();
}
