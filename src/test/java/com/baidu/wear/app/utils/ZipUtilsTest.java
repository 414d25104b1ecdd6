package com.baidu.wear.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] pack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("face/"));
        zip.putNextEntry(new ZipEntry("face/manifest.json"));
        StringBuilder manifest = new StringBuilder("{\"elements\":[");
        for (int i = 0; i < 200; i++) {
            manifest.append("{\"id\":").append(i).append("},");
        }
        zip.write(manifest.append("{}]}").toString().getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void resourcePackUnpacksAndADamagedEntryFails() throws Exception {
        File good = folder.newFile("good.zip");
        Files.write(good.toPath(), pack());
        File dest = folder.newFolder("res");
        assertTrue(ZipUtils.unzip(good.getPath(), dest.getPath()));
        assertTrue(new String(Files.readAllBytes(new File(dest, "face/manifest.json").toPath()), "UTF-8")
                .startsWith("{\"elements\":[{\"id\":0}"));

        byte[] damaged = pack();
        for (int i = 80; i < 100; i++) {
            damaged[i] ^= 0x5a;
        }
        File bad = folder.newFile("bad.zip");
        new FileOutputStream(bad).write(damaged);
        assertFalse(ZipUtils.unzip(bad.getPath(), folder.newFolder("res2").getPath()));
        assertFalse(ZipUtils.unzip(new File(folder.getRoot(), "missing.zip").getPath(), dest.getPath()));
        assertEquals(1, dest.list().length);
    }
}
