package com.soldario.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Log helpers. */
public final class LogEx {

	private LogEx() {
	}

	/** The stack trace of a throwable, as the text a log line can carry. */
	public static String dump(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
