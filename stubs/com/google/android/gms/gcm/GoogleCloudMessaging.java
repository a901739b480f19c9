// Stand-in for Google Play services' GoogleCloudMessaging: this device has no push service,
// so register() fails with an IOException as it does on such a device.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// Ignores the sender ids; the library returns a registration id wherever the service is
		// available.
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
