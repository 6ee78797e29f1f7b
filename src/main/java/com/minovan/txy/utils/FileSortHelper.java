package com.minovan.txy.utils;

import com.minovan.txy.bean.FileInfo;

import java.util.Comparator;

/** The order of FileActivity's entries: folders first, then by name, case ignored. */
public class FileSortHelper {

	public Comparator<FileInfo> getComparator() {
		return new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo a, FileInfo b) {
				if (a.IsDir != b.IsDir) {
					return a.IsDir ? -1 : 1;
				}
				return a.fileName.compareToIgnoreCase(b.fileName);
			}
		};
	}
}
