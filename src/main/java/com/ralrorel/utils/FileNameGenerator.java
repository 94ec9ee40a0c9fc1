package com.ralrorel.utils;

/**
 *  Class for generating file names
 */
public class FileNameGenerator {

	private String BaseName = null;
	private String ExtensionName = null;

	private int Index = 0;

	/**
	 * Splits at the last dot: "a.tar.gz" gives base "a.tar" and extension "gz"; a name without a
	 * dot keeps a null extension.
	 */
	public FileNameGenerator(String fileName) {

		// get base name
		BaseName = (fileName.lastIndexOf(".") == -1) ? 
				fileName :
				fileName.substring(0, fileName.lastIndexOf("."));

		// get extension for file
		ExtensionName = (BaseName.equals(fileName)) ? 
				null : 
				fileName.substring(fileName.lastIndexOf(".") + 1);		
	}

	/**
	 * Get next name for file
	 * @return next name for file
	 */
	public String GetNext() {

		// Index is incremented before the test, so the first call yields the original name and
		// later calls yield base(2), base(3), and so on.
		return (++Index < 2) ? GetOriginName() : GenerateNewName();
	}

	/**
	 * Generate new name with the current index
	 * @return indexed name for file
	 */
	private String GenerateNewName() {

		return (ExtensionName == null) ? 
				String.format("%s(%d)", BaseName, Index) :
				String.format("%s(%d).%s", BaseName, Index, ExtensionName);
	}

	/**
	 * Get origin name
	 * @return origin name
	 */
	private String GetOriginName() {

		return (ExtensionName == null) ? BaseName : BaseName + "." + ExtensionName ;
	}
}
