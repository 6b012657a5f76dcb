/*
 * Lists one folder under the public Pictures directory once, in onCreate, and shows its files in a
 * three-column grid built in code, with no layout resource. The anonymous adapter reads the
 * pictures array for its count and items, and each cell is a square thumbnail loaded by the shared
 * ImageLoader, which must already be initialised, as SS.setupContext does.
 */
package com.talsato.photoeffectnew;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * A grid of the pictures that the editor saved in Pictures/Pic Photo Art Effect.
 */
public class DownloadGrid extends Activity {

	File[] pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pic Photo Art Effect").listFiles();
		// listFiles gives null when the folder is missing or unreadable; an empty array keeps
		// getCount at zero instead.
		pictures = files == null ? new File[0] : files;
		// A third of the width held in SS, so three square cells fill a row: on a 720-wide screen
		// each is 240 by 240.
		final int size = SS.getInstance().screenWidth / 3;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return pictures.length;
			}

			@Override
			public Object getItem(int position) {
				return pictures[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and their size and scale type are set again each
				// time.
				ImageView image = convertView == null ? new ImageView(DownloadGrid.this) : (ImageView) convertView;
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(Uri.fromFile(pictures[position]).toString(), image);
				return image;
			}
		});
		setContentView(grid);
	}
}
