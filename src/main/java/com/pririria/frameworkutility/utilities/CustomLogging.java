package com.pririria.frameworkutility.utilities;

import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

/* Appends one line a call, with time, thread and level, to a log file under Logs/ */
public class CustomLogging {
    public static enum LogType { INFO, DEBUG, ERROR }

    private final Path logFile;

    CustomLogging(Path logFile) {
        this.logFile = logFile;
    }

    public synchronized void Log(LogType type, String message) {
        String line = LocalDateTime.now() + " [" + Thread.currentThread().getName() + "] " + type + " - " + message + System.lineSeparator();

        DirectoryOperations.writeToFile(logFile, line, StandardOpenOption.APPEND);
    }
}
