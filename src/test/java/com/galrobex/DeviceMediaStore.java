package com.galrobex;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The device's media store for tests: Android hands the camera's file:// output of an app that
 * targets SDK 22 to the media scanner, which Robolectric lacks; a scanned file keeps its file
 * address. Use with {@code @Config(shadows = DeviceMediaStore.class)}.
 */
@Implements(MediaStore.class)
public class DeviceMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
