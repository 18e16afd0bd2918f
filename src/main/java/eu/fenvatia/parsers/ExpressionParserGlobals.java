package eu.fenvatia.parsers;

import java.io.File;

/**
 * Process-wide static holder for one current directory, null until set and not synchronized.
 * hasCurrentDirectory reports whether one is set, and setting null clears it.
 */
public class ExpressionParserGlobals {
	private static File currentDirectory;
	public static boolean hasCurrentDirectory() {
		if (currentDirectory != null)
			return true;
		return false;
	}
	public static File getCurrentDirectory() {
		return currentDirectory;
	}
	public static void setCurrentDirectory(File currentDirectory) {
		ExpressionParserGlobals.currentDirectory = currentDirectory;
	}
}
