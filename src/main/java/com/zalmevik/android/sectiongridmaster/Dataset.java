/*
 * Collects section titles with their sizes and a flat list of image rows. It then cuts the flat
 * list into one MatrixCursor per section by using up the sizes in order.
 */
package com.zalmevik.android.sectiongridmaster;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The content of a sectioned grid, built in order: a section with its item count, then that many
 * images, then the next section. getSectionCursorMap hands out one cursor per section, in the order
 * the sections were added, with the columns COLUMN_URL, COLUMN_ID and COLUMN_MEDIA_TYPE.
 */
public class Dataset {

	static final String COLUMN_URL = "url";
	static final String COLUMN_ID = "id";
	static final String COLUMN_MEDIA_TYPE = "mediaType";
	/**
	 * _id holds a row's running number over all images; it is the row-id column that Android's
	 * cursor adapters look for.
	 */
	private static final String[] COLUMNS = { "_id", COLUMN_URL, COLUMN_ID, COLUMN_MEDIA_TYPE };

	private final ArrayList<String> sectionTitles = new ArrayList<String>();
	private final ArrayList<Integer> sectionSizes = new ArrayList<Integer>();
	private final ArrayList<Object[]> images = new ArrayList<Object[]>();

	/**
	 * Starts a section; the next itemCount images added belong to it.
	 */
	public void addSection(String title, int itemCount) {
		sectionTitles.add(title);
		sectionSizes.add(itemCount);
	}

	/**
	 * Adds the next image: its URL, its image id and its media type.
	 */
	public void addImageUrl(String url, int id, String mediaType) {
		// The _id is the count before this add, so ids run 0, 1, 2 and so on across all sections.
		images.add(new Object[] { images.size(), url, id, mediaType });
	}

	/**
	 * One cursor per section title, in the order the sections were added.
	 */
	public LinkedHashMap<String, Cursor> getSectionCursorMap() {
		LinkedHashMap<String, Cursor> map = new LinkedHashMap<String, Cursor>();
		// next carries over from one section to the next, so each section takes the images right
		// after the previous one. Example: sections A of 2 and B of 3, with five images, give A
		// rows 0–1 and B rows 2–4. If the sizes add up to more than the images added, images.get
		// throws; images past the total are left out.
		int next = 0;
		for (int i = 0; i < sectionTitles.size(); i++) {
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			int end = next + sectionSizes.get(i);
			for (; next < end; next++) {
				cursor.addRow(images.get(next));
			}
			// A repeated title replaces the earlier cursor but keeps the first title's place in
			// the map. The earlier section's images are then dropped.
			map.put(sectionTitles.get(i), cursor);
		}
		return map;
	}
}
