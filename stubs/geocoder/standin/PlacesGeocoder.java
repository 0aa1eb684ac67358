/*
 * Stand-in for the platform's geocoder (android.location.Geocoder), a device service backed by a
 * remote geocoding server that does not answer under Robolectric. A Robolectric shadow,
 * registered in robolectric.properties: it finds an address's point in the places file beside it.
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Looks an address up in stubs/geocoder/places.txt, whose lines read
 * "ZIP|City, ST|latitude|longitude": the first line whose ZIP or city and state the address
 * holds gives the point; an address that holds none gives no result.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		String address = " " + plain(locationName) + " ";
		List<Address> found = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/geocoder/places.txt"))) {
			String[] place = line.split("\\|");
			if (found.size() < maxResults && place.length == 4
					&& (address.contains(" " + place[0] + " ") || address.contains(" " + plain(place[1]) + " "))) {
				Address a = new Address(Locale.US);
				a.setLatitude(Double.parseDouble(place[2]));
				a.setLongitude(Double.parseDouble(place[3]));
				found.add(a);
			}
		}
		return found;
	}

	/** The text in lower case, without commas, its words one space apart. */
	private static String plain(String text) {
		return text.toLowerCase(Locale.US).replace(',', ' ').trim().replaceAll("\\s+", " ");
	}
}
