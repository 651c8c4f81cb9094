package com.pririria.frameworkutility.utilities;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;

/**
 * The HTML test report Report/<testName>.html. Each call writes its row at once, so a test that
 * dies keeps its report. Messages carry HTML and are written as they are.
 */
public class Report {
    public static enum ExceptionType { Application, Framework }

    private final Path reportFile;

    public Report(String testName) {
        reportFile = Paths.get(DirectoryOperations.getBaseDirectoryLocation(), "Report", testName + ".html");
        write("<html><head><meta charset=\"UTF-8\"><title>" + testName + "</title></head><body><h1>" + testName + "</h1>\n"
                + "<table border=\"1\"><tr><th>Time</th><th>Status</th><th>Failure type</th><th>Details</th><th>Screenshot</th></tr>\n", StandardOpenOption.TRUNCATE_EXISTING);
    }

    public void LogPass(String message) {
        addRow("PASS", "", message, "");
    }

    public void LogFail(String message) {
        addRow("FAIL", "", message, "");
    }

    public void LogFail(ExceptionType type, String message) {
        addRow("FAIL", type.toString(), message, "");
    }

    public void LogFailwithScreenCapture(String message, String screenshot) {
        addRow("FAIL", "", message, screenshot);
    }

    public void LogFailwithScreenCapture(ExceptionType type, String message, String screenshot) {
        addRow("FAIL", type.toString(), message, screenshot);
    }

    /* A screenshot name is linked under Screenshot/; an empty one, from a failed capture, is not */
    private void addRow(String status, String type, String message, String screenshot) {
        String link = screenshot.isEmpty() ? "" : "<a href=\"Screenshot/" + screenshot + "\">" + screenshot + "</a>";
        write("<tr><td>" + LocalTime.now() + "</td><td>" + status + "</td><td>" + type + "</td><td>" + message + "</td><td>" + link + "</td></tr>\n", StandardOpenOption.APPEND);
    }

    private synchronized void write(String html, StandardOpenOption mode) {
        DirectoryOperations.writeToFile(reportFile, html, mode);
    }
}
