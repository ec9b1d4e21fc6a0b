// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient:
// behaves as on a device without Play services.
package com.google.android.gms.ads.identifier;

import java.io.IOException;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class AdvertisingIdClient {
	public static class Info {
		private final String mId;

		public Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}

	/** Play services are missing here (error code 1, SERVICE_MISSING). */
	public static Info getAdvertisingIdInfo(Context context) throws IOException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException(1);
	}
}
