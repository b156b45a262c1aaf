/*
 * Output sink contract that Log2 forwards filtered lines and throwables to.
 */
package app.log;

public interface Logger2 {

    void writeLine(int level, String line);

    void writeWithThrowable(int level, String line, Throwable th);
}
