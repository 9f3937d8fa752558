/*
 * Supplies a grid or list with one image cell per drawable id in the given array, each sized from
 * the width and height passed in at construction.
 */
package com.solnomex.full.screen.id;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ImageAdapter extends BaseAdapter {
	private Context mContext;

	int[] images;

	int width;

	int height;

	// Constructor
	public ImageAdapter(Context c, int[] images, int width, int height) {
		mContext = c;
		this.images = images;
		this.width = width;
		this.height = height;
	}

	/**
	 * return image count
	 */
	@Override
	public final int getCount() {
		return images.length;
	}

	@Override
	public final Object getItem(int position) {
		return images[position];
	}

	@Override
	public final long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		imageView.setBackgroundResource(images[position]);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// cell size derived from the given width and height
		imageView.setLayoutParams(new AbsListView.LayoutParams(
				width * 50 / 100 - 20, height * 60 / 100 - 10));
		return imageView;
	}

}
