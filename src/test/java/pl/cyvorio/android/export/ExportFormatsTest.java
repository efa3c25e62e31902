package pl.cyvorio.android.export;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import pl.cyvorio.android.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ExportFormatsTest {

	private static List<Location> twoPoints() {
		Location first = new Location("gps");
		first.setLatitude(52.2297);
		first.setLongitude(21.0122);
		first.setAltitude(110.5);
		first.setTime(1704103200000L); // 2024-01-01 10:00:00 UTC
		Location second = new Location("gps");
		second.setLatitude(52.2301);
		second.setLongitude(21.0130);
		second.setTime(1704103230000L);
		return Arrays.asList(first, second);
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void gpxHoldsOneTrackPointPerLocation() throws Exception {
		Document gpx = parse(new GpxWriter().format(twoPoints()));
		assertEquals("http://www.topografix.com/GPX/1/1", gpx.getDocumentElement().getNamespaceURI());
		assertEquals("1.1", gpx.getDocumentElement().getAttribute("version"));
		NodeList points = gpx.getElementsByTagName("trkpt");
		assertEquals(2, points.getLength());
		Element first = (Element) points.item(0);
		assertEquals(52.2297, Double.parseDouble(first.getAttribute("lat")), 1e-9);
		assertEquals(21.0122, Double.parseDouble(first.getAttribute("lon")), 1e-9);
		assertEquals("110.5", first.getElementsByTagName("ele").item(0).getTextContent());
		assertEquals("2024-01-01T10:00:00Z", first.getElementsByTagName("time").item(0).getTextContent());
		Element second = (Element) points.item(1);
		assertEquals(0, second.getElementsByTagName("ele").getLength());
		assertEquals("2024-01-01T10:00:30Z", second.getElementsByTagName("time").item(0).getTextContent());
	}

	@Test
	public void kmlHoldsOnePlacemarkPerLocationLongitudeFirst() throws Exception {
		Document kml = parse(new KmlBuilder().format(twoPoints()));
		NodeList coordinates = kml.getElementsByTagName("coordinates");
		assertEquals(2, coordinates.getLength());
		assertEquals("21.0122,52.2297,0", coordinates.item(0).getTextContent());
		assertEquals("21.013,52.2301,0", coordinates.item(1).getTextContent());
		assertEquals("Point 1", kml.getElementsByTagName("name").item(1).getTextContent());
	}
}
