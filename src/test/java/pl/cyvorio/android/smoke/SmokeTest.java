package pl.cyvorio.android.smoke;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;

@RunWith(AppTestRunner.class)
public class SmokeTest {
	@Test
	public void appResourcesLoad() {
		assertEquals("Cyvorio", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
