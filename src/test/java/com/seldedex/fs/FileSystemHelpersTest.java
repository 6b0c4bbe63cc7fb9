/*
 * Tests the file system module that installs, downloads and swaps SQLite files in the app's
 * databases folder and answers simple file checks. Success comes back as a callback with no
 * arguments or with null and a result map. Failure comes back as a single argument, either a
 * message string or a map holding an error. A download lands in temp.sqlite and becomes
 * platform.sqlite only through makeTemporaryDatabaseActive.
 */
package com.seldedex.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.seldedex.AppTestCase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class FileSystemHelpersTest extends AppTestCase {
    private FileSystemHelpers files;
    private File databases;

    @Before
    public void setUp() {
        launch();
        files = module(FileSystemHelpers.class);
        // Database files are expected in dataDir/databases, the folder every assertion reads.
        databases = new File(app().getApplicationInfo().dataDir, "databases");
    }

    @Test
    public void installShippedDatabaseCopiesTheAsset() throws Exception {
        // Success answers with no arguments, and the installed copy must match the asset byte for
        // byte.
        assertEquals(0, call(cb -> files.installShippedDatabase("platform", cb)).length);
        byte[] shipped = Files.readAllBytes(new File("src/main/assets/platform.sqlite").toPath());
        assertArrayEquals(shipped, Files.readAllBytes(new File(databases, "platform.sqlite").toPath()));
        // An unknown name answers with one message string.
        Object[] missing = call(cb -> files.installShippedDatabase("missing", cb));
        assertEquals(1, missing.length);
        assertTrue(missing[0] instanceof String);
    }

    @Test
    public void loadDatabaseFromURLDownloadsAndMakesItActive() throws Exception {
        byte[] body = new byte[100 * 1024];
        // A non-zero first byte keeps an all-zero file of the same size from passing the byte
        // comparison.
        body[0] = 7;
        String url = serve(200, body);
        Object[] args = call(cb -> files.loadDatabaseFromURL(url, cb));
        assertEquals(null, args[0]);
        Map<String, Object> result = ((ReadableMap) args[1]).toHashMap();
        assertEquals("200", ((Map<?, ?>) result.get("attributes")).get("StatusCode"));
        // ContentLength is a double in the React map: 102400.0 for the 100 KiB body.
        assertEquals((double) body.length, ((Map<?, ?>) result.get("metrics")).get("ContentLength"));
        assertArrayEquals(body, Files.readAllBytes(new File(databases, "temp.sqlite").toPath()));
        List<Object> progress = events("downloadBytesWritten");
        assertEquals(0, progress.get(0));
        // Progress starts at 0 bytes, and fewer than 100 events for 100 KiB means the bytes
        // written are not reported once per kilobyte.
        assertTrue(progress.size() < 100);

        // Activating puts the downloaded bytes in platform.sqlite.
        assertEquals(0, call(cb -> files.makeTemporaryDatabaseActive(cb)).length);
        assertArrayEquals(body, Files.readAllBytes(new File(databases, "platform.sqlite").toPath()));
    }

    @Test
    public void failedDownloadAndMissingTemporaryDatabaseReportErrors() throws Exception {
        String url = serve(404, new byte[0]);
        Object[] args = call(cb -> files.loadDatabaseFromURL(url, cb));
        assertEquals(1, args.length);
        assertTrue(((ReadableMap) args[0]).getString("error").startsWith("Server returned HTTP 404"));
        // With no temp.sqlite in place, activating fails with a message string.
        Object[] missing = call(cb -> files.makeTemporaryDatabaseActive(cb));
        assertEquals(1, missing.length);
        assertTrue(missing[0] instanceof String);
    }

    @Test
    public void filePresenceAccessAndConstants() throws Exception {
        File written = new File(app().getFilesDir(), "written");
        Files.write(written.toPath(), new byte[]{1});
        assertArrayEquals(new Object[]{null, true}, call(cb -> files.isFilePresent(written.getPath(), cb)));
        assertArrayEquals(new Object[]{null, true}, call(cb -> files.hasFullAccessToFile(written.getPath(), cb)));
        String missing = written.getPath() + ".missing";
        assertArrayEquals(new Object[]{null, false}, call(cb -> files.isFilePresent(missing, cb)));
        assertArrayEquals(new Object[]{null, false}, call(cb -> files.hasFullAccessToFile(missing, cb)));
        // DocumentDirectoryPath is the app's data directory, not its files directory.
        assertEquals(app().getApplicationInfo().dataDir, files.getConstants().get("DocumentDirectoryPath"));
        // threadedDownloadTask is the string "true", not a Boolean.
        assertEquals("true", files.getConstants().get("threadedDownloadTask"));
    }
}
