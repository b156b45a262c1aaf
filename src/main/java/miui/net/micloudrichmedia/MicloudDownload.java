package miui.net.micloudrichmedia;

/**
 * The outcome of a rich media download into a file.
 */
public class MicloudDownload {
    public enum Result {
        OK, Error, Unsupported
    }
}
