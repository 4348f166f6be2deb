/*
 * Checks each Zip helper under Robolectric: archive tests use a JUnit temporary folder, the rest
 * use the application context for cache, raw resource and manifest. Zip output is read back with
 * ZipFile, and unzip is driven by an archive built with ZipOutputStream holding a kept, a skipped
 * and an escaping entry.
 */
package com.lanrario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {

	/**
	 * TemporaryFolder is recreated for each test and deleted afterwards, so archive tests never
	 * see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void zipGivesEntriesRelativeToTheFolder() throws Exception {
		File data = tmp.newFolder("data");
		new File(data, "a").mkdirs();
		Files.write(new File(data, "a/b.txt").toPath(), "b".getBytes());
		Files.write(new File(data, "c.txt").toPath(), "c".getBytes());
		File zipFile = new File(tmp.getRoot(), "data.zip");
		Zip.zip(data, zipFile);
		Set<String> names = new HashSet<String>();
		try (ZipFile zf = new ZipFile(zipFile)) {
			zf.stream().forEach(e -> names.add(e.getName()));
		}
		// Only the two files appear, so folder a gets no entry of its own and names use '/' with
		// no leading data/ part.
		assertEquals(Set.of("a/b.txt", "c.txt"), names);
	}

	@Test
	public void unzipWritesOnlySuffixedEntriesInsideTheFolder() throws Exception {
		File zipFile = new File(tmp.getRoot(), "in.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			// "../evil.txt" has the right suffix but points above out, so it checks that unzip
			// keeps every write inside the target folder.
			for (String name : new String[] { "x/keep.txt", "skip.dat", "../evil.txt" }) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(name.getBytes());
				zos.closeEntry();
			}
		}
		File out = tmp.newFolder("out");
		File old = new File(out, "old.txt");
		Files.write(old.toPath(), "old".getBytes());
		Zip.unzip(zipFile, out, ".txt");
		assertEquals("x/keep.txt", new String(Files.readAllBytes(new File(out, "x/keep.txt").toPath())));
		assertFalse(new File(out, "skip.dat").exists());
		// old.txt was not in the archive, so its removal shows unzip clears what the folder held
		// before.
		assertFalse(old.exists());
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}

	@Test
	public void getYearOfADate() {
		assertEquals(2023, Zip.getYear(new GregorianCalendar(2023, Calendar.MARCH, 5).getTime()));
	}

	@Test
	public void getWeekOfDateCoversSundayAndSaturday() {
		// 1 January 2023 fell on a Sunday and 7 January on a Saturday, the two ends of Calendar's
		// DAY_OF_WEEK range 1 to 7.
		assertEquals("星期日", Zip.getWeekOfDate(new GregorianCalendar(2023, Calendar.JANUARY, 1).getTime()));
		assertEquals("星期六", Zip.getWeekOfDate(new GregorianCalendar(2023, Calendar.JANUARY, 7).getTime()));
	}

	@Test
	public void getLocalPathMakesTheFolderUnderTheCacheDir() {
		String path = Zip.getLocalPath(context, "unzipped");
		assertEquals(new File(context.getCacheDir(), "unzipped").getAbsolutePath(), path);
		assertTrue(new File(path).isDirectory());
		assertNull(Zip.getLocalPath(context, null));
		assertNull(Zip.getLocalPath(context, " "));
	}

	@Test
	public void geFileFromRawJoinsTheLines() {
		int id = context.getResources().getIdentifier("sample", "raw", context.getPackageName());
		// The lines come back joined with no separator between them.
		assertEquals("first linesecond linethird line", Zip.geFileFromRaw(context, id));
		assertNull(Zip.geFileFromRaw(null, id));
	}

	@Test
	public void getVerCodeReadsTheManifest() {
		assertEquals(3, Zip.getVerCode(context));
	}
}
