/*
 * Robolectric tests for ObbUtil. getXml must return one element's text from a small XML file, and
 * null for a broken file, a file with a DOCTYPE, a missing element or an empty one.
 * unZipFileWithProgress, given a null handler and true, must unpack every entry into the target
 * directory and then delete the source zip. The test polls for the deletion because it may happen
 * after the call returns.
 */
package channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// a plain Application: getXml on its own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class ObbUtilTest {

    /**
     * Writes the text as UTF-8 to a temporary file that is removed when the JVM exits.
     */
    private static File file(String text) throws Exception {
        File f = File.createTempFile("version", ".xml");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void readsTheVersionFileAndGivesNullForABrokenOrDoctypeFile() throws Exception {
        // as MainActivity.makeVersionFile writes it
        assertEquals("1.0", ObbUtil.getXml(file("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><version>1.0</version>"), "version"));
        // An unclosed element is a parse error and must give null, not a partial value.
        assertNull(ObbUtil.getXml(file("<version>1.0"), "version"));
        // The DOCTYPE declares an entity; the expected result is null, not the entity's "2.0".
        assertNull(ObbUtil.getXml(file("<!DOCTYPE v [<!ENTITY x \"2.0\">]><version>&x;</version>"), "version"));
        // no such element, or an empty one
        assertNull(ObbUtil.getXml(file("<game>1.0</game>"), "version"));
        assertNull(ObbUtil.getXml(file("<version/>"), "version"));
    }

    @Test
    public void withoutAHandlerTheSourceIsDeletedOnceEverythingIsUnpacked() throws Exception {
        File zip = File.createTempFile("obb", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // 200 entries of 4096 zero bytes each.
            for (int i = 0; i < 200; i++) {
                out.putNextEntry(new ZipEntry("f" + i + ".dat"));
                out.write(new byte[4096]);
                out.closeEntry();
            }
        }
        File dir = Files.createTempDirectory("res").toFile();
        ObbUtil.unZipFileWithProgress(zip, dir.getAbsolutePath(), null, true);
        // Polls for at most 200 × 50 ms = 10 s, stopping as soon as the zip is gone.
        for (int i = 0; i < 200 && zip.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(zip.exists());
        // Each entry becomes one file directly under dir, and the last one keeps its full 4096
        // bytes.
        assertEquals(200, dir.list().length);
        assertEquals(4096, new File(dir, "f199.dat").length());
    }
}
