/*
 * Builds a small zip archive and passes its path and a target folder to the SetTime plugin as
 * installer variables through a HostRunner. It then checks that an extracted file and its folder
 * carry the archive's stored time.
 */
package com.ia.plugins;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.HostRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetTimeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractedFilesGetArchiveTimes() throws Exception {
        long lTime = 1262347200000L; // 2010-01-01 12:00:00 UTC, even seconds as the archive stores them
        File fZip = tmp.newFile("silent.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fZip));
        // an entry dated before 1970 has a negative time; it must not stop the entries after it
        for (String sName : new String[] {"old.txt", "bin/", "bin/run.sh"}) {
            ZipEntry ze = new ZipEntry(sName);
            // Negating lTime gives old.txt a time before 1970, while bin/ and bin/run.sh both get
            // lTime.
            ze.setTime(sName.equals("old.txt") ? -lTime : lTime);
            zos.putNextEntry(ze);
            zos.closeEntry();
        }
        // Closing writes the zip's central directory, so the archive is complete before the plugin
        // reads it.
        zos.close();
        File fTarget = tmp.newFolder("target");
        // Only bin/run.sh is created in the target, and old.txt has no matching file there.
        File fRun = new File(fTarget, "bin/run.sh");
        fRun.getParentFile().mkdirs();
        fRun.createNewFile();

        HostRunner ip = new HostRunner();
        ip.setVariable("ZC_ARCHIVE_NAME", fZip.getPath());
        ip.setVariable("ZC_ARCHIVE_TARGET", fTarget.getPath());
        new SetTime().install(ip);
        assertEquals(lTime, fRun.lastModified());
        // The bin folder must also take the time of the archive's bin/ entry.
        assertEquals(lTime, fRun.getParentFile().lastModified());
    }
}
