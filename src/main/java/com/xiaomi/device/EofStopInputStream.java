/*
 * Wraps a stream so that once the wrapped read reports end of stream, later reads return -1
 * without calling it again.
 */
package com.xiaomi.device;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class EofStopInputStream extends FilterInputStream
{
	private boolean done;

	public EofStopInputStream(InputStream inputstream)
	{
		super(inputstream);
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (!done) {
			int count = super.read(buffer, offset, length);
			if (count != -1)
				return count;
		}
		// Set on the first -1, so later calls skip super.read entirely.
		done = true;
		return -1;
	}
}
