package miui.net.micloudrichmedia;

public interface MiCloudRichMediaManager$TransmissionProgress {
    void onCompleted();

    void onDownloaded(int downloaded);

    void onFailed();

    void onStart();

    void onUploaded(int uploaded);
}
