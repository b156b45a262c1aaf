package ixtavex.android.internal.policy.impl.window;

/**
 * The platform's window class, which has moved between releases; this one is the current place.
 */
public class PhoneWindow {
    public static final Class<?> CLASS = com.android.internal.policy.PhoneWindow.class;
}
