/*
 * Accepts plain files whose extension is "properties" in any case, for example "en.PROPERTIES".
 */
package com.drateto.propeditor;

import java.io.File;
import java.io.FilenameFilter;

public class PropertiesFilenameFilrer implements FilenameFilter {

	public boolean accept(File dir, String name) {
		int dot = name.lastIndexOf(".");
		File file = new File(dir, name);
		// With no dot, lastIndexOf gives -1 and substring(0) is the whole name, so a file named
		// "properties" also passes.
		if (file.isFile() && name.substring(dot + 1).toLowerCase().equals("properties"))
			return true;
		return false;
	}
}
