/*
 * Image-loader listener built to fade in a URI's bitmap only on its first successful load,
 * recording shown URIs in a list shared by all instances. With the flag held false, a completed
 * load changes nothing on screen and records nothing.
 */
package com.dorvotia.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static and synchronized, so every listener instance reads and writes one URI list;
	 * membership is by string equality.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// The cast requires the loader to have been given an ImageView.
			ImageView imageView = (ImageView) view;
			if (!displayedImages.contains(imageUri)) {
				// fade-in animation is disabled
				boolean firstDisplay = false;
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
