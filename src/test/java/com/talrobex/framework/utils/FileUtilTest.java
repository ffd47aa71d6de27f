package com.talrobex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The file moves, names and deletes that hiding, restoring and sharing rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File file, String text) {
        file.getParentFile().mkdirs();
        assertTrue(FileExtensionUtils.writeFile(text, file));
        return file;
    }

    @Test
    public void moveKeepsContentAndRespectsOverwrite() throws Exception {
        File src = write(new File(tmp.getRoot(), "in/a.jpg"), "photo");
        File dir = new File(tmp.getRoot(), "hide");
        File moved = FileUtil.moveFile(src.getPath(), dir.getPath(), "psfile_a.jpg", "", false);
        assertEquals(new File(dir, "psfile_a.jpg"), moved);
        assertFalse(src.exists());
        assertEquals("photo", FileExtensionUtils.readFile(moved));

        File other = write(new File(tmp.getRoot(), "in/b.jpg"), "other");
        assertNull(FileUtil.moveFileToDir(other.getPath(), dir.getPath(), "psfile_a.jpg", ""));
        assertTrue(other.exists());
        assertEquals(moved, FileUtil.moveFile(other.getPath(), dir.getPath(), "psfile_a.jpg", "", true));
        assertEquals("other", FileExtensionUtils.readFile(moved));
    }

    @Test
    public void moveOntoItselfWithOverwriteKeepsTheFile() throws Exception {
        File src = write(new File(tmp.getRoot(), "hide/a.jpg"), "photo");
        assertEquals(src, FileUtil.moveFile(src.getPath(), src.getParent(), "a.jpg", "", true));
        assertEquals("photo", FileExtensionUtils.readFile(src));
    }

    @Test
    public void uniqueNamesCountUpBeforeTheExtension() throws Exception {
        File a = write(new File(tmp.getRoot(), "a.jpg"), "1");
        write(new File(tmp.getRoot(), "a(1).jpg"), "2");
        assertEquals(new File(tmp.getRoot(), "a(2).jpg"), FileUtil.getAutoIncrementFile(a));
        File free = new File(tmp.getRoot(), "b.jpg");
        assertEquals(free, FileExtensionUtils.getUniqueFile(free));
        String[] parts = FileExtensionUtils.splitFileName(new File("x/a.b.jpg"));
        assertEquals("a.b", parts[0]);
        assertEquals(".jpg", parts[1]);
        assertEquals("album", FileUtil.getFolderName("album/a.jpg"));
        assertNull(FileExtensionUtils.getParentName("a.jpg"));
    }

    @Test
    public void deleteRemovesWholeTreeAndClearKeepsFolder() throws Exception {
        File root = new File(tmp.getRoot(), "album");
        write(new File(root, "sub/a.jpg"), "1");
        write(new File(root, "b.jpg"), "2");
        FileExtensionUtils.clearDirectory(root);
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
        write(new File(root, "sub/c.jpg"), "3");
        assertTrue(FileExtensionUtils.deleteFile(root));
        assertFalse(root.exists());
    }
}
