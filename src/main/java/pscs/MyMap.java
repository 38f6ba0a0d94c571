/*
 * Maps internal model keys to the names shown for one client number, keeping insertion order so
 * iteration follows the put order. setClientNumber fills the map from one of four fixed tables
 * chosen by the client-number string, and getKey inverts it by scanning values. The map is never
 * cleared here, so a second setClientNumber call merges: matching keys take the new value but keep
 * their first position.
 */
package pscs;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class MyMap extends LinkedHashMap<String, String>
{

	private static final long serialVersionUID = 1L;

	public void setClientNumber(String ClientNumber)
	{
		// A null client number is treated the same as "000"; any string not matched by a branch
		// leaves the map unchanged.
		if (null == ClientNumber || ClientNumber.equals("000"))
		{

			// Each value equals its key, so getKey returns the same string it is given.
			put("HCS-3100", "HCS-3100");
			put("HCS-3102", "HCS-3102");
			put("HCS-3104", "HCS-3104");
			put("HCS-3150", "HCS-3150");
			put("HCS-3200", "HCS-3200");
			put("HCS-3202", "HCS-3202");
			put("HCS-3204", "HCS-3204");
			put("HCS-3300", "HCS-3300");
			put("HCS-3302", "HCS-3302");
			put("HCS-3304", "HCS-3304");
			put("HCS-3400", "HCS-3400");
			put("HCS-3402", "HCS-3402");
			put("HCS-3404", "HCS-3404");
			put("HCS-3600", "HCS-3600");
			put("HCS-3602", "HCS-3602");
			put("HCS-3604", "HCS-3604");
			put("SDP-3618", "SDP-3618");
			put("SDP-3636", "SDP-3636");
			put("SDP-3660", "SDP-3660");
			put("SSP-8080", "SSP-8080");
			put("SSP-8160", "SSP-8160");
			put("SSP-8162", "SSP-8162");
			put("SSP-8320", "SSP-8320");
			put("SSP-8322", "SSP-8322");
			put("SSP-9081", "SSP-9081");

		}
		else if (ClientNumber.equals("001"))
		{

			// This table has 27 entries, including two keys that no other branch defines, and is
			// put in a different order, so iteration order differs from the other tables.
			put("HCS-3300", "15V 30A");
			put("HCS-3400", "15V 40A");
			put("HCS-3600", "15V 60A");

			put("SSP-8080", "16V 5A");
			put("HCS-3100", "18V 10A");
			put("HCS-3150", "18V 15A");
			put("HCS-3200", "18V 20A");
			put("SDP-3618", "18V 21A");
			put("SSP-8081", "27V 3A");
			put("HCS-3302", "30V 15A");
			put("HCS-3402", "30V 20A");
			put("HCS-3602", "30V 30A");
			put("SSP-8082", "36V 2.2A");
			put("HCS-3102", "36V 5A");
			put("HCS-3202", "36V 10A");
			put("SDP-3636", "36V 11A");
			put("SSP-9081", "36V 6A");
			put("SSP-8160", "42V 10A");
			put("SSP-8320", "42V 20A");
			put("HCS-3104", "60V 2.5A");
			put("HCS-3204", "60V 5A");
			put("SDP-3660", "60V 6A");
			put("HCS-3304", "60V 8A");
			put("HCS-3404", "60V 10A");
			put("HCS-3604", "60V 15A");
			put("SSP-8162", "84V 5A");
			put("SSP-8322", "84V 10A");

		}
		else if (ClientNumber.equals("327"))
		{

			put("HCS-3100", "327-3100");
			put("HCS-3102", "327-3102");
			put("HCS-3104", "327-3104");
			put("HCS-3150", "327-3150");
			put("HCS-3200", "327-3200");
			put("HCS-3202", "327-3202");
			put("HCS-3204", "327-3204");
			put("HCS-3300", "327-3300");
			put("HCS-3302", "327-3302");
			put("HCS-3304", "327-3304");
			put("HCS-3400", "327-3400");
			put("HCS-3402", "327-3402");
			put("HCS-3404", "327-3404");
			put("HCS-3600", "327-3600");
			put("HCS-3602", "327-3602");
			put("HCS-3604", "327-3604");
			put("SDP-3618", "327-3618");
			put("SDP-3636", "327-3636");
			put("SDP-3660", "327-3660");
			put("SSP-8080", "327-8080");
			put("SSP-8160", "327-8160");
			put("SSP-8162", "327-8162");
			put("SSP-8320", "327-8320");
			put("SSP-8322", "327-8322");
			put("SSP-9081", "327-9081");

		}
		else if (ClientNumber.equals("999"))
		{

			// All 24 values here are the same empty string, so getKey cannot tell these keys apart
			// and returns the first key inserted.
			put("HCS-3100", "");
			put("HCS-3102", "");
			put("HCS-3104", "");
			put("HCS-3150", "");
			put("HCS-3200", "");
			put("HCS-3202", "");
			put("HCS-3204", "");
			put("HCS-3300", "");
			put("HCS-3302", "");
			put("HCS-3304", "");
			put("HCS-3400", "");
			put("HCS-3402", "");
			put("HCS-3404", "");
			put("HCS-3600", "");
			put("HCS-3602", "");
			put("HCS-3604", "");
			put("SDP-3618", "");
			put("SDP-3636", "");
			put("SDP-3660", "");
			put("SSP-8080", "");
			put("SSP-8160", "");
			put("SSP-8162", "");
			put("SSP-8320", "");
			put("SSP-8322", "");
		}

	}

	/**
	 * Linear reverse lookup: returns the first key, in insertion order, whose value equals the
	 * argument; null or an unmatched value returns null.
	 */
	public String getKey(String value)
	{
		if (value == null)
		{
			return null;
		}

		for (Iterator<String> iterator = keySet().iterator(); iterator.hasNext();)
		{
			String key = iterator.next();
			if (value.equals(get(key)))
			{
				return key;
			}
		}
		return null;
	}
}
