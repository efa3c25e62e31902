// Stand-in for Google Analytics: the library's log level setting.
package com.google.android.gms.analytics;

public interface Logger {

	void setLogLevel(int level);

	interface LogLevel {
		int VERBOSE = 0;
		int INFO = 1;
		int WARNING = 2;
		int ERROR = 3;
	}
}
