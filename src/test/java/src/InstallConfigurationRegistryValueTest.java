/*
 * Drives InstallConfigurationRegistryValue end to end in a temporary directory holding an empty
 * Win32Helper.dll, so Win32Helper keeps registry values as lines in registry.txt beside it. Tests
 * call main, which also takes a log directory and writes logs/log.txt, or run, which prints to a
 * given writer or System.out, then check the registry lines and messages. Expected values are
 * decimal sums of the FlagValue bits.
 */
package src;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class InstallConfigurationRegistryValueTest {

    /**
     * Expected line prefix: hive 3, key and value name joined by backslashes, then "=" and the
     * DWORD in decimal.
     */
    static final String VALUE = "3\\SOFTWARE\\Atria\\ClearCase\\CurrentVersion\\InstallConfiguration=";
    /**
     * The key expected by every test that leaves os.arch unchanged.
     */
    static final String VALUE64 = "3\\SOFTWARE\\Wow6432Node\\Atria\\ClearCase\\CurrentVersion\\InstallConfiguration=";
    /**
     * Whether this value exists decides if removing the last flag deletes the value or rewrites
     * it.
     */
    static final String SHIPPING_SERVER = "3\\SOFTWARE\\Rational Software\\ClearQuest\\ShippingServer=";

    @TempDir
    Path dir;
    Path registry;
    Path logs;

    /**
     * Runs before each test, so each starts with the DLL present, no registry.txt and an empty
     * logs directory.
     */
    @BeforeEach
    void installDll() throws IOException {
        Files.createFile(dir.resolve("Win32Helper.dll"));
        registry = dir.resolve("registry.txt");
        logs = Files.createDirectory(dir.resolve("logs"));
    }

    /**
     * Returns what run printed to the writer; no log directory is passed.
     */
    String run(String... args) {
        StringWriter out = new StringWriter();
        InstallConfigurationRegistryValue.run(args, new PrintWriter(out));
        return out.toString();
    }

    String log() throws IOException {
        return Files.readString(logs.resolve("log.txt"));
    }

    List<String> registry() throws IOException {
        return Files.readAllLines(registry);
    }

    @Test
    void mainSetsServerFlagAndLogs() throws IOException {
        InstallConfigurationRegistryValue.main(new String[] { dir.toString(), "-s", logs.toString() });

        // Setting -s on an empty registry gives 0 | 0x1 = 1.
        assertEquals(List.of(VALUE64 + "1"), registry());
        assertTrue(log().contains("Need to set the Server flag."));
    }

    @Test
    void mainWithoutDllLogsErrorAndLeavesRegistryAlone() throws IOException {
        Path empty = Files.createDirectory(dir.resolve("empty"));
        InstallConfigurationRegistryValue.main(new String[] { empty.toString(), "-s", logs.toString() });

        assertTrue(log().contains("ERROR: "));
        // A registry.txt would be created beside the DLL path in empty, so its absence shows
        // nothing was written.
        assertFalse(Files.exists(empty.resolve("registry.txt")));
    }

    @Test
    void runOnSystemOutShowsErrorWithoutDll() throws IOException {
        Path empty = Files.createDirectory(dir.resolve("empty"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream systemOut = System.out;
        // The two-argument-free form of run prints to System.out, so the stream is swapped and
        // restored in finally even if run throws.
        System.setOut(new PrintStream(out, true));
        try {
            InstallConfigurationRegistryValue.run(new String[] { empty.toString(), "-s" });
        }
        finally {
            System.setOut(systemOut);
        }

        assertTrue(out.toString().lines().anyMatch(line -> line.startsWith("ERROR: ")));
    }

    @ParameterizedTest
    @CsvSource({ "-s, 1", "-mu, 2", "-mv, 4", "-hvi, 8", "-hvo, 16", "-lvv, 32", "-ws, 64", "-cq, 257" })
    void eachSetModeStoresItsBits(String mode, String bits) throws IOException {
        run(dir.toString(), mode);

        assertEquals(List.of(VALUE64 + bits), registry());
    }

    @Test
    void uninstallWritesBackRemainingFlags() throws IOException {
        // 5 is MVFS 0x4 plus Server 0x1; removing MVFS gives 5 & ~4 = 1.
        Files.write(registry, List.of(VALUE64 + "5"));

        String out = run(dir.toString(), "-u", "-mv");

        assertEquals(List.of(VALUE64 + "1"), registry());
        assertTrue(out.contains("Need to remove the MVFS flag."));
    }

    @Test
    void uninstallOfLastFlagDeletesValueUnlessShippingServerRemains() throws IOException {
        Files.write(registry, List.of(VALUE64 + "1"));
        InstallConfigurationRegistryValue.main(new String[] { dir.toString(), "-u", "-s", logs.toString() });
        // Removing the only flag leaves 0, so the value is deleted and registry.txt ends up empty.
        assertEquals(List.of(), registry());
        assertTrue(log().contains("Need to remove the Server flag."));

        // With ShippingServer present, removing Server from 1 ends at 257, the
        // CQShippingServerValue bits, instead of deleting the value.
        Files.write(registry, List.of(SHIPPING_SERVER + "1", VALUE64 + "1"));
        run(dir.toString(), "-u", "-s");
        assertEquals(List.of(SHIPPING_SERVER + "1", VALUE64 + "257"), registry());
    }

    @Test
    void thirtyTwoBitJvmUsesKeyWithoutWow6432Node() throws IOException {
        String arch = System.getProperty("os.arch");
        // x86 selects the key without Wow6432Node; restoring in finally keeps other tests on the
        // usual key.
        System.setProperty("os.arch", "x86");
        try {
            run(dir.toString(), "-ws");
        }
        finally {
            System.setProperty("os.arch", arch);
        }

        // -ws alone gives 0x40 = 64.
        assertEquals(List.of(VALUE + "64"), registry());
    }
}
