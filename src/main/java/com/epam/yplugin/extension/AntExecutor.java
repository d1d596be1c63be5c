package com.epam.yplugin.extension;

import com.epam.yplugin.extension.manager.HybrisTemplateExtensionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class AntExecutor implements IRunnableWithProgress {

    private static final String DEFAULT_ANT_EXCEPTION = "java.lang.RuntimeException";

    /**
     * Runs the getAntParameters command in the platform extension directory and reads standard
     * output line by line. Returns true whenever it does not throw; a line containing
     * java.lang.RuntimeException throws before waitFor, a non-zero exit code after it.
     */
    protected boolean executeAnt() throws IOException, InterruptedException {
        List<String> parameters = getAntParameters();
        ProcessBuilder processBuilder = new ProcessBuilder(parameters);
        processBuilder.directory(HybrisTemplateExtensionManager.getPlatformExtensionPath().toFile());
        processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process = processBuilder.start();
        BufferedReader input = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
        try {
            input.lines()
                    .forEach(this::handleLine);
        } catch (RuntimeException e) {
            process.destroy();
            throw e;
        } finally {
            input.close();
        }
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new RuntimeException("Ant exited with code " + exitCode);
        }
        return true;
    }

    abstract List<String> getAntParameters();

    private void handleLine(String line) {
        if (line.contains(DEFAULT_ANT_EXCEPTION)) {
            throw new RuntimeException(line);
        }
    }
}
