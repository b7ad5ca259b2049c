/*
 * Compares two WallpaperRecord entries by their level field; for levels 3 and 7 it returns 4, so
 * the level-7 record sorts first.
 */
package com.mimetia.activity;

import app.model.WallpaperRecord;

import java.util.Comparator;

// Orders records by weight, highest first
public final class FindIndexWeightComparator implements Comparator
{
	@Override
	public final int compare(Object o1, Object o2)
	{
		WallpaperRecord wr1=(WallpaperRecord)o1;
		WallpaperRecord wr2=(WallpaperRecord)o2;
		return wr2.level - wr1.level;
	}
}
