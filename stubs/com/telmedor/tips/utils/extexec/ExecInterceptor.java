/*
 * Stand-in for the platform's external command helper of the same name, which is not part of this
 * project.
 */
package com.telmedor.tips.utils.extexec;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the output lines of a command run by ProcessExec.
 */
public class ExecInterceptor {

	private final boolean mergeErrorStream;
	private final List<String> lines = new ArrayList<String>();

	/**
	 * Constructor
	 * @param mergeErrorStream true to collect the command's error stream with its output
	 */
	public ExecInterceptor(boolean mergeErrorStream) {
		this.mergeErrorStream = mergeErrorStream;
	}

	boolean isMergeErrorStream() {
		return mergeErrorStream;
	}

	void addLine(String line) {
		lines.add(line);
	}

	/**
	 * Returns the collected output lines
	 */
	public List<String> stdOut() {
		return lines;
	}
}
