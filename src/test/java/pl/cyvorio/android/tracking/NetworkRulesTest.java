/*
 * Tests network and importer rules without a server: gzip handling by GzipResponseInterceptor and
 * GzipDecompressingEntity, and scraping of login-form inputs. It also covers form encoding, UTC
 * date parsing, and how ImporterAdapter binds recycled list rows. Every test builds its own
 * objects, so the tests share no state.
 */
package pl.cyvorio.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.importer.DateParser;
import pl.cyvorio.android.importer.FormParams;
import pl.cyvorio.android.importer.ImporterAdapter;
import pl.cyvorio.android.model.remote.RemoteActivity;
import pl.cyvorio.android.webservice.model.GzipDecompressingEntity;

/** Rules of the network and importer code that need no server. */
@RunWith(AppTestRunner.class)
public class NetworkRulesTest {

	/**
	 * The gzip trailer is written only on close, so the bytes are taken after out.close().
	 */
	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void gzipRepliesAreUnpackedAndPlainOnesLeftAlone() throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		ByteArrayEntity packed = new ByteArrayEntity(gzip("[{\"trip\":{\"id\":1}}]"));
		packed.setContentEncoding("gzip");
		response.setEntity(packed);
		// The entity's gzip Content-Encoding makes the interceptor swap in an entity that unpacks,
		// so the body reads back as the original JSON.
		new GzipResponseInterceptor().process(response, new BasicHttpContext());
		assertEquals("[{\"trip\":{\"id\":1}}]", EntityUtils.toString(response.getEntity()));

		BasicHttpResponse plain = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		HttpEntity text = new StringEntity("OK", "UTF-8");
		plain.setEntity(text);
		new GzipResponseInterceptor().process(plain, new BasicHttpContext());
		// Without the encoding the interceptor leaves the very same entity in place.
		assertSame(text, plain.getEntity());

		// the live sender's own entity
		GzipDecompressingEntity live = new GzipDecompressingEntity(new ByteArrayEntity(gzip("OK")));
		// The unpacked length is unknown before reading, so -1 is reported even though the wrapped
		// byte entity knows its packed length.
		assertEquals(-1, live.getContentLength());
		assertEquals("OK", EntityUtils.toString(live));
	}

	@Test
	public void importerLoginFormsAreScrapedAndEncoded() {
		// Tag names match in any case (INPUT), values are trimmed, an input without value maps to
		// "", and the unnamed submit input is skipped, which gives 2 entries.
		Map<String, String> inputs = ServerClient.parseInputs(
				"<form><input type=\"hidden\" name=\"lt\" value=\" LT-42 \">\n<INPUT name=\"username\"><input type=\"submit\"></form>");
		assertEquals("LT-42", inputs.get("lt"));
		assertEquals("", inputs.get("username"));
		assertEquals(2, inputs.size());

		FormParams params = new FormParams();
		params.put("email", "jan kowalski@example.pl&x");
		// Space becomes +, @ becomes %40 and & becomes %26, so the value cannot split into a
		// second parameter.
		assertEquals("email=jan+kowalski%40example.pl%26x", params.encode());

		// point times are read as UTC whatever the device's zone
		assertEquals(Long.valueOf(60000L), DateParser.parseDate("1970-01-01 00:01:00"));
	}

	@Test
	public void recycledImporterRowsShowTheirOwnTickAndDistance() {
		RemoteActivity ticked = new RemoteActivity();
		ticked.setDate("2016-05-01 14:30:00");
		ticked.setScore(5.127);
		ticked.setSelected(true);
		RemoteActivity bare = new RemoteActivity();
		bare.setDate("2016-05-02 08:00:00");
		RemoteActivity done = new RemoteActivity();
		done.markCompleted();
		ImporterAdapter adapter = new ImporterAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(ticked, bare, done));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		// A null convertView makes the adapter inflate a row; the score 5.127 shows rounded to two
		// decimals with "km".
		View row = adapter.getView(0, null, parent);
		assertTrue(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
		assertEquals("5.13km", ((TextView) row.findViewById(R.id.distance)).getText().toString());

		// Passing the previous row back reuses it: title, tick and distance must be reset from the
		// new item, or the ticked row's values would remain.
		row = adapter.getView(1, row, parent);
		assertEquals("2016-05-02 08:00:00", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertFalse(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
		assertEquals("", ((TextView) row.findViewById(R.id.distance)).getText().toString());
		// Clicking the box writes the choice back to the item itself.
		row.findViewById(R.id.checkBox1).performClick();
		assertTrue(bare.isSelected());

		row = adapter.getView(2, row, parent);
		// A completed item hides the box and shows the imported marker instead.
		assertEquals(View.GONE, row.findViewById(R.id.checkBox1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imported).getVisibility());
	}

	/** The live sender's gzip reply as HttpClient hands it to a handler: read, then consumed when the reply closes. */
	@Test
	public void liveGzipReplyReadThenConsumed() throws Exception {
		BasicHttpEntity body = new BasicHttpEntity();
		// A BasicHttpEntity's stream can be read once; consume after a full read must not throw.
		body.setContent(new ByteArrayInputStream(gzip("OK")));
		GzipDecompressingEntity live = new GzipDecompressingEntity(body);
		assertEquals("OK", EntityUtils.toString(live));
		EntityUtils.consume(live);
	}
}
