/*
 * Checks how ServerSideException.create builds its message from a text and a ServerException: a
 * message key is looked up in the interface language, a text that is no key is used verbatim, and
 * the server error's text follows after a period.
 */
package com.landarel.client.serverside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landarel.exception.ServerException;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientServerSideExceptionTest {

    @BeforeClass
    public static void home() throws Exception {
        // Before any test, builds a throwaway home whose config.properties sets English as
        // interface language, and points ipad.home at it so message lookups have a configuration.
        File home = Files.createTempDirectory("ipad-home").toFile();
        new File(home, "config").mkdirs();
        FileWriter w = new FileWriter(new File(home, "config/config.properties"));
        w.write("interface.language=en\ntag.language=interface\n");
        w.close();
        System.setProperty("ipad.home", home.getAbsolutePath());
    }

    @Test
    public void serverErrorIsAddedToTheMessage() {
        ServerSideException e = ServerSideException.create("error.cannotGetEntityPath",
                ServerException.createDirectoryAlreadyExists("Projects"));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot get entity path.")
                && e.getMessage().endsWith("The folder Projects already exists."));

        e = ServerSideException.create("Element is locked", ServerException.createEmptyName());
        assertEquals("a text that is no key stands as it is",
                "Element is locked. The name may not be empty.", e.getMessage());
    }
}
