package com.dortenia.vr.panorama.utils;

import com.dortenia.vr.panorama.model.PicInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaUtils
{
	private static final String[] PIC_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".bmp", ".webp" };

	/**
	 * Adds a PicInfo, titled with the file's name, for each picture in the folder and its
	 * subfolders, in name order. A missing or unreadable folder adds nothing.
	 */
	public static void createPicListFromPath(List<PicInfo> list, File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		Arrays.sort(files);
		for (File file : files)
		{
			if (file.isDirectory())
			{
				createPicListFromPath(list, file);
			} else if (isPicture(file.getName()))
			{
				list.add(new PicInfo(file.getPath(), file.getName()));
			}
		}
	}

	private static boolean isPicture(String name)
	{
		String lower = name.toLowerCase(Locale.ROOT);
		for (String extension : PIC_EXTENSIONS)
		{
			if (lower.endsWith(extension))
			{
				return true;
			}
		}
		return false;
	}
}
