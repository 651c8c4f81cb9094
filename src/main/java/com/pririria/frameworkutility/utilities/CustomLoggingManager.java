package com.pririria.frameworkutility.utilities;

import java.nio.file.Paths;

/* Hands out the one logger that every device thread shares */
public class CustomLoggingManager {
    private static final CustomLogging logger = new CustomLogging(Paths.get(DirectoryOperations.getBaseDirectoryLocation(), "Logs", "MobileFramework.log"));

    public static CustomLogging getLogger() {
        return logger;
    }
}
