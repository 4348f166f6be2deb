/*
 * Packs a directory tree into a zip archive and extracts matching entries back out, plus small
 * Android helpers for dates, cache folders, raw resources and the app version code. zip walks
 * directories through addToZip, which hands each file to addZipEntry to be written under a path
 * relative to the root folder. unzip clears the target folder, then copies entries whose names end
 * with the suffix, refusing any that resolve outside it. The methods keep no shared state.
 */
package com.lanrario.core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zip {
	
	// deletes all files below the given path; directories themselves are kept
	private static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    else
	        fileOrDirectory.delete();
	}
	
	/**
	 * Uses a calendar in the default time zone and locale.
	 */
	public static int getYear(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}
	
	/**
	 * Failures are printed rather than thrown, so a bad archive can leave the folder cleared or
	 * only partly filled.
	 */
	public static void unzip(File zipFile, File folder, String suffix) {
        try {
        	// delete old files
        	deleteRecursive(folder);
        	
        	// unzip zip file
            try (ZipFile zf = new ZipFile(zipFile)) {
	            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
	                ZipEntry entry = entries.nextElement();
	                // Only file entries ending with the suffix are written; an empty suffix
	                // matches every file entry.
	                if (entry.getName().endsWith(suffix) && !entry.isDirectory()) {
		            	String zipEntryName = entry.getName();
		            	File target = new File(folder, zipEntryName);
		            	// Canonical paths resolve ".." segments, so an entry such as "../x" is
		            	// refused before anything is written for it.
		            	if (!isInsideFolder(folder, target))
		            		throw new IOException("Entry is outside of the target folder: " + zipEntryName);
		                if (!target.getParentFile().exists())
		                	target.getParentFile().mkdirs();
		                try (FileOutputStream out = new FileOutputStream(target);
		                		InputStream in = zf.getInputStream(entry)) {
			                byte[] buf = new byte[2048];
			                int len;
			                while ((len = in.read(buf)) != -1) {
			                	out.write(buf, 0, len);
			                }
		                }
	                }
	            }
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
	
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		// Adding the separator keeps a sibling such as "/data/outer" from passing as inside
		// "/data/out".
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return path.startsWith(base);
	}
	
	public static String getWeekOfDate(Date dt) {
        String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives an index
        // from 0 to 6 into the array.
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDaysName[intWeek];
    }
	
	public static void zip(File zipDir, File savePath) throws Exception {
		// Removes any earlier archive; the result of delete is not checked, and the
		// FileOutputStream below truncates the file anyway.
		savePath.delete();
		try (CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(savePath), new CRC32());
				ZipOutputStream zos = new ZipOutputStream(cos)) {
	        addToZip(zipDir, zos, "");
	        zos.flush();
		}
	}
	
	public static String getLocalPath(Context context, String folderName) {
		String localPath = null;
		// Returns null when the context is null or the folder name is blank; otherwise the folder
		// under the cache directory is created if needed.
		if (context != null && folderName != null && !"".equals(folderName.trim())) {
			File path = new File(context.getCacheDir().getAbsolutePath() + "/" + folderName);
			if(!path.exists())
				path.mkdirs();
			localPath = path.getAbsolutePath();
		}
		return localPath;
	}
	
	private static void addToZip(File srcFile, ZipOutputStream zos, String dir) throws Exception {
		if (srcFile.isDirectory()) {
			for (File s : srcFile.listFiles()) {
				// Each child's prefix includes this directory's own name, so the root folder's
				// name becomes the first segment, which addZipEntry later strips.
				String dirTmp = dir+srcFile.getName()+"/";
				addToZip(s, zos, dirTmp);
			}
        } else {
        	addZipEntry(srcFile, zos, dir);
        }
	}
	
	public static String geFileFromRaw(Context context, int id) {
			String str = null;
			if (context != null) {
				StringBuilder sb = new StringBuilder();
				try (InputStreamReader in = new InputStreamReader(context.getResources().openRawResource(id));
						BufferedReader buffReader = new BufferedReader(in)) {
					 String line;
					 while (( line = buffReader.readLine()) != null) {
					     // readLine drops line terminators, so lines are joined with no separator;
					     // if reading fails, null is returned.
					     sb.append(line);
					 }
					 str = sb.toString();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
	        return str;
	}
	
	private static void addZipEntry(File file, ZipOutputStream zos, String dir) throws Exception {
		// Drops the first path segment, the root folder's name: for root "data", the file
		// "data/a/b.txt" becomes entry "a/b.txt".
		String[] path = (dir + file.getName()).split("/");
		StringBuffer dirTmp = new StringBuffer();
		if (path.length > 1)
			for (int i=1;i<path.length;i++) {
				dirTmp.append("/");
				dirTmp.append(path[i]);
			}
		else dirTmp.append("/");
        // substring(1) removes the leading slash built up above.
        ZipEntry entry = new ZipEntry(dirTmp.substring(1));
        zos.putNextEntry(entry);
    	try (FileInputStream fis = new FileInputStream(file)) {
	    	int len;
	    	byte[] buf = new byte[1024*2];
	    	while ((len = fis.read(buf, 0, buf.length)) != -1)
	    		zos.write(buf, 0, len);
    	}
    	zos.closeEntry();
	}
	
	public static int getVerCode(Context context) {
        // Stays -1 when the package manager cannot find the app's own package.
        int verCode = -1;
        try {
        	String pkName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }	
}
