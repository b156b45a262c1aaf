package mifx.miui.net;

/**
 * The parsed body of a cloud server's reply.
 */
public abstract class Content {
}
