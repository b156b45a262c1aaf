/*
 * Logger2 whose two methods ignore their arguments and write nothing.
 */
package app.log;

public class NullLogger implements Logger2{

    private String mTag = "Mihome";

    @Override
    public void writeLine(final int level, String info) {

    }

    @Override
    public void writeWithThrowable(int level, String info, Throwable th) {

    }
}
