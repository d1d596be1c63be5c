/*
 * Base for jobs that run an external command in the platform directory: subclasses supply the
 * argument list through buildCommand, and runProcess starts it, scans its standard output, and
 * fails on a line naming a RuntimeException or on a non-zero exit code. Any throwable, checked or
 * not, leaves runProcess unwrapped through sneakyThrow.
 */
package com.epam.yplugin.generation;

import com.epam.yplugin.generation.ExtensionScanner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * The class ExternalProcessJob is a base for external process jobs.
 */
public abstract class ExternalProcessJob implements IRunnableWithProgress {

	private static final String runtimeExceptionName = "java.lang.RuntimeException";

	/**
	 * Run process.
	 *
	 * @return true, if successful
	 */
	protected boolean runProcess() {
		try {
			List<String> command = buildCommand();
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.directory(ExtensionScanner.getPlatformPath().toFile());
			// Standard error goes straight to this JVM's stderr, so only stdout is read; reading
			// it to the end before waitFor keeps the child from blocking on a full pipe.
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
			Process process = builder.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				reader.lines().forEach(this::checkOutputLine);
			} catch (RuntimeException e) {
				process.destroy();
				throw e;
			}
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new java.lang.RuntimeException("External process exited with code " + exitCode);
			}
			return true;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Builds the command.
	 *
	 * @return the list
	 */
	abstract List<String> buildCommand();

	private void checkOutputLine(String line) {
		if (line.contains(runtimeExceptionName)) {
			throw new java.lang.RuntimeException(line);
		}
	}

	/**
	 * The cast to T is erased at runtime, so checked exceptions such as IOException or
	 * InterruptedException pass through without being declared; the return type lets callers write
	 * throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
