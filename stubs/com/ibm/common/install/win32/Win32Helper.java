/*
 * Stand-in for the registry helper, which wraps a native DLL around the Windows registry.
 * It loads no native code: the registry lives in registry.txt beside the DLL, one value a line
 * as HIVE\KEY\NAME=VALUE, the DWORD in decimal. Each call reads the file and each change
 * writes it whole.
 */
package com.ibm.common.install.win32;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Win32Helper {

    static private Path registry;

    public static void initializeDLL(File dll) throws FileNotFoundException {
        if (!dll.exists()) {
            throw new FileNotFoundException(dll + " does not exist");
        }
        registry = dll.toPath().resolveSibling("registry.txt");
    }

    public static long QueryRegistryValueDWord(int hive, String key, String name) {
        String value = read().get(path(hive, key, name));
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    public static void SetRegValueDWord(int hive, String key, String name, int value) {
        Map<String, String> values = read();
        values.put(path(hive, key, name), Integer.toUnsignedString(value));
        write(values);
    }

    public static void DeleteRegValue(int hive, String key, String name) {
        Map<String, String> values = read();
        values.remove(path(hive, key, name));
        write(values);
    }

    private static String path(int hive, String key, String name) {
        return hive + "\\" + key + "\\" + name;
    }

    private static Map<String, String> read() {
        Map<String, String> values = new LinkedHashMap<>();
        try {
            if (Files.exists(registry)) {
                for (String line : Files.readAllLines(registry)) {
                    int at = line.lastIndexOf('=');
                    if (at > 0) {
                        values.put(line.substring(0, at), line.substring(at + 1));
                    }
                }
            }
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return values;
    }

    private static void write(Map<String, String> values) {
        List<String> lines = new ArrayList<>();
        values.forEach((path, value) -> lines.add(path + "=" + value));
        try {
            Files.write(registry, lines);
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
