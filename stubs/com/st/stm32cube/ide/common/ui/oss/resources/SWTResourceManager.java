/*
 * Stand-in for the IDE's shared SWT resource manager (the IDE's own plug-ins can't be had here):
 * it loads a bundle's icons once and keeps them until the bundle's images are disposed.
 */
package com.st.stm32cube.ide.common.ui.oss.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/** Images of the bundles, kept by bundle and path. */
public class SWTResourceManager {

	private static final Map<Bundle, Map<String, Image>> IMAGES = new HashMap<>();

	/**
	 * Returns the image icons/path of the bundle, or null when it has none.
	 */
	public static synchronized Image getImage(Bundle bundle, String path) {
		Map<String, Image> images = IMAGES.computeIfAbsent(bundle, b -> new HashMap<>());
		Image image = images.get(path);
		if (image == null) {
			URL url = bundle.getEntry("icons/" + path); //$NON-NLS-1$
			if (url == null) {
				return null;
			}
			try (InputStream in = url.openStream()) {
				image = new Image(Display.getDefault(), in);
			} catch (IOException e) {
				return null;
			}
			images.put(path, image);
		}
		return image;
	}

	/** Disposes the images of the bundle. */
	public static synchronized void dispose(Bundle bundle) {
		Map<String, Image> images = IMAGES.remove(bundle);
		if (images != null) {
			images.values().forEach(Image::dispose);
		}
	}
}
