/*
 * Runs each test in Robolectric's sandbox, but has org.apache.http and stubserver loaded by the
 * parent class loader instead of the sandbox, so the app gets the test class path's HttpClient and
 * all tests share one set of the stub server's static state.
 */
package pl.cyvorio.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The project's Robolectric runner: every test runs with it. android-all carries an old
 * org.apache.http of its own; the app uses HttpClient 4.5, so that package is left to the
 * test class path, where httpclient, httpcore and httpmime come before android-all. The server
 * stand-in (stubserver) is left there too, so that one copy serves every test.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stubserver.")
				.build();
	}
}
