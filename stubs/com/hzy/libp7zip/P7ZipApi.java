/*
 * Stand-in for the p7zip Android library's JNI entry (com.hzy.libp7zip.P7ZipApi), which runs a 7z
 * command line in the native p7zip and returns its exit code. Its native library does not load on
 * the JVM. This runs the one command the archive viewer gives (com.branoro.archive.command.Command:
 * 7z x 'archive' '-oFOLDER' ['-pPASSWORD'] -aoa) with Apache Commons Compress: 7z archives are
 * unpacked (with their password); other formats (rar) answer 255, not supported. Exit codes as
 * p7zip's: 0 ok, 2 fatal (a wrong or missing password, a broken archive), 7 a bad command line.
 */
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class P7ZipApi {
    private static final int EXIT_OK = 0, EXIT_FATAL = 2, EXIT_CMD_ERROR = 7, EXIT_NOT_SUPPORT = 255;

    public static int executeCommand(String command) {
        List<String> args = split(command);
        String archive = null, out = null, password = null;
        if (args.size() < 3 || !args.get(0).equals("7z") || !args.get(1).equals("x")) {
            return EXIT_CMD_ERROR;
        }
        for (String arg : args.subList(2, args.size())) {
            if (arg.startsWith("-o")) {
                out = arg.substring(2);
            } else if (arg.startsWith("-p")) {
                password = arg.substring(2);
            } else if (!arg.startsWith("-")) {
                archive = arg;
            }
        }
        if (archive == null || out == null) {
            return EXIT_CMD_ERROR;
        }
        if (!archive.toLowerCase(Locale.US).endsWith(".7z")) {
            return EXIT_NOT_SUPPORT;
        }
        File root = new File(out);
        try (SevenZFile file = password == null ? new SevenZFile(new File(archive))
                : new SevenZFile(new File(archive), password.toCharArray())) {
            String base = root.getCanonicalPath() + File.separator;
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = file.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream stream = new FileOutputStream(target)) {
                    int n;
                    while ((n = file.read(buffer)) > 0) {
                        stream.write(buffer, 0, n);
                    }
                }
            }
            return EXIT_OK;
        } catch (IOException e) {
            return EXIT_FATAL;
        }
    }

    /** The words of a command line; single quotes keep spaces in a word. */
    private static List<String> split(String command) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : command.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(word.toString());
        }
        return words;
    }
}
