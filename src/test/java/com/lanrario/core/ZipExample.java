/*
 * Builds a folder of three files in the app cache, zips it with Zip.zip, then extracts only the
 * .txt entries into a cache folder made by Zip.getLocalPath and prints their relative paths. It
 * then prints today's year and weekday, the raw resource "sample" and the version code through
 * Zip's static helpers.
 */
package com.lanrario.core;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Runs the library as an app would, with Robolectric as the host: mvn -q test -Dtest=ZipExample
@RunWith(RobolectricTestRunner.class)
public class ZipExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File data = new File(context.getCacheDir(), "data");
		new File(data, "notes").mkdirs();
		Files.write(new File(data, "readme.txt").toPath(), "hello".getBytes());
		Files.write(new File(data, "notes/todo.txt").toPath(), "zip it".getBytes());
		Files.write(new File(data, "photo.jpg").toPath(), "not text".getBytes());
		File zipFile = new File(context.getCacheDir(), "data.zip");
		Zip.zip(data, zipFile);

		File out = new File(Zip.getLocalPath(context, "unzipped"));
		Zip.unzip(zipFile, out, ".txt");
		for (File file : Files.walk(out.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
			System.out.println("extracted: " + out.toPath().relativize(file.toPath()));
		}

		Date today = new Date();
		System.out.println("year: " + Zip.getYear(today));
		System.out.println("weekday: " + Zip.getWeekOfDate(today));
		int id = context.getResources().getIdentifier("sample", "raw", context.getPackageName());
		System.out.println("raw text: " + Zip.geFileFromRaw(context, id));
		System.out.println("version code: " + Zip.getVerCode(context));
	}
}
