/*
 * Plain holder for the date, type and subject flag used to match messages.
 */
package app.util;

public class MessageInfo {
    public long date;
    public int messageType;
    public boolean hasSubject;
}
