package mifx.miui.v5.widget;

/**
 * Decides whether a value is accepted.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
