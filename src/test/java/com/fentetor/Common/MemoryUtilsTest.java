package com.fentetor.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides the Context that MemoryUtils takes.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ct = RuntimeEnvironment.getApplication();

    private File makeTree() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "top.txt").toPath(), "top".getBytes());
        File sub = new File(src, "sub");
        sub.mkdir();
        Files.write(new File(sub, "deep.txt").toPath(), "deep".getBytes());
        // An empty directory checks that folders holding no files are recreated too.
        new File(sub, "empty").mkdir();
        return src;
    }

    private void assertTree(File dir) throws Exception {
        assertEquals("top", new String(Files.readAllBytes(new File(dir, "top.txt").toPath())));
        assertEquals("deep", new String(Files.readAllBytes(new File(dir, "sub/deep.txt").toPath())));
        assertEquals(true, new File(dir, "sub/empty").isDirectory());
    }

    @Test
    public void copyAndMoveDirectoryKeepNestedFiles() throws Exception {
        File src = makeTree();
        File copy = new File(tmp.getRoot(), "copy");
        // copyDirectory returns the absolute destination path.
        assertEquals(copy.getAbsolutePath(), MemoryUtils.copyDirectory(ct, src, copy.getAbsolutePath()));
        assertTree(copy);
        // The source must be unchanged after a copy.
        assertTree(src);

        // The returned path is where the tree is read back. After the move the source must be
        // gone.
        String moved = MemoryUtils.moveDirectory(ct, src, new File(tmp.getRoot(), "moved").getAbsolutePath());
        assertTree(new File(moved));
        assertFalse(src.exists());
    }
}
