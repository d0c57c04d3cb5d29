/*
 * Schema version constants: onUpgrade compares the stored version with these, and CURRENT_VERSION
 * is passed to the helper.
 */
package com.ixlerio.ihome.database;

public interface Version {
	final int CURRENT_VERSION = 22;

	static final int VERSION_16 = 16;
	static final int VERSION_17 = 17;
	static final int VERSION_18 = 18;
	static final int VERSION_20 = 20;
	static final int VERSION_21 = 21;
	static final int VERSION_22 = 22;
}
