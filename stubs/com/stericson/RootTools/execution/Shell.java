/*
 * Stand-in for RootTools' Shell (see RootTools.java). It runs a command's lines at once, in order,
 * inside the roottools.device folder, which stands for the phone's file system: "cat FILE" hands
 * each line of FILE to commandOutput, and "echo "VALUE" > FILE" writes VALUE to FILE. Every line
 * is appended to shell.log in that folder; other lines, such as "am force-stop PACKAGE", only show
 * there.
 */
package com.stericson.RootTools.execution;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Shell {
    private static final Pattern ECHO = Pattern.compile("echo \"(.*)\" > (\\S+)");
    private final String device;

    public Shell(String device) {
        this.device = device;
    }

    /**
     * Runs every line before returning, unlike RootTools, whose shell queues the command and calls
     * its callbacks later from another thread.
     */
    public void add(Command command) {
        int code = 0;
        for (String part : command.command) {
            for (String line : part.split("\n")) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    run(command, line);
                } catch (IOException e) {
                    command.commandOutput(command.id, line + ": " + e);
                    code = 1;
                }
            }
        }
        command.commandCompleted(command.id, code);
    }

    private void run(Command command, String line) throws IOException {
        Files.write(file("shell.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        Matcher echo = ECHO.matcher(line);
        if (line.startsWith("cat ")) {
            for (String out : Files.readAllLines(file(line.substring(4).trim()).toPath())) {
                command.commandOutput(command.id, out);
            }
        } else if (echo.matches()) {
            Files.write(file(echo.group(2)).toPath(), (echo.group(1) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.TRUNCATE_EXISTING);
        }
    }

    private File file(String path) throws IOException {
        if (device == null) {
            throw new IOException("no roottools.device folder");
        }
        return new File(device, path);
    }
}
