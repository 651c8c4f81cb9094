package com.pririria.frameworkutility.utilities;

import com.pririria.frameworkutility.exception.FrameworkException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class DirectoryOperations {
    /**
     * The project's base directory is the working directory; AppFile/, Config/, Report/ and Logs/
     * lie under it.
     */
    public static String getBaseDirectoryLocation() {
        return System.getProperty("user.dir");
    }

    /* Writes text to a file, creating the file and its folders; mode is APPEND or TRUNCATE_EXISTING */
    static void writeToFile(Path file, String text, StandardOpenOption mode) {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
        } catch (IOException e) {
            throw new FrameworkException("Exception occured while writing " + file + ". Exception details - " + e.getMessage());
        }
    }
}
