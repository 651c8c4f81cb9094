package com.pririria.frameworkutility.utilities;

import com.pririria.frameworkutility.exception.FrameworkException;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

public class IniFileOperations {
    /* Each type is a file Config/<type>.ini under the base directory */
    public static enum IniFileType { Mobile, Execution }

    /**
     * Returns the key's value in the section, "" for a key with an empty value, or null when the
     * section or the key is missing.
     */
    public static String getValueFromIniFile(IniFileType fileType, String section, String key) {
        File iniFile = new File(DirectoryOperations.getBaseDirectoryLocation() + File.separator + "Config", fileType + ".ini");

        try {
            return new Ini(iniFile).get(section, key);
        } catch (IOException e) {
            throw new FrameworkException("Exception occured while reading " + iniFile + ". Exception details - " + e.getMessage());
        }
    }
}
