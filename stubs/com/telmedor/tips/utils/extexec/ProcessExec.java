/*
 * Stand-in for the platform's external command helper of the same name, which is not part of this
 * project.
 */
package com.telmedor.tips.utils.extexec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs external commands.
 */
public class ProcessExec {

	/**
	 * Runs the command, hands each line of its output to the interceptor and waits for it to end.
	 * @param interceptor collects the output lines
	 * @param cmdArray the command and its arguments
	 * @return the exit status of the command
	 */
	public static int exec(ExecInterceptor interceptor, String[] cmdArray) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder(cmdArray);
		pb.redirectErrorStream(interceptor.isMergeErrorStream());
		if (!interceptor.isMergeErrorStream()) {
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		}
		Process process = pb.start();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				interceptor.addLine(line);
			}
		}
		return process.waitFor();
	}
}
