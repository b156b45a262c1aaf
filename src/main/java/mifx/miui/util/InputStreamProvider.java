/*
 * A source that hands out an InputStream when asked.
 */
package mifx.miui.util;

import java.io.InputStream;

public interface InputStreamProvider {

    InputStream getInputStream();

}
