package miui.net.micloudrichmedia;

/**
 * How the rich media server scales a thumbnail, the "scale" parameter of a thumbnail download.
 */
public class ThumbMode {
    public static class Scale {
        /** The server keeps the aspect and fits the image into the asked size. */
        public static final String Mode_Auto = "auto";
    }
}
