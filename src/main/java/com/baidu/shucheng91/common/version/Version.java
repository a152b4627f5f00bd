/*
 * Major/minor pair ordered newest first: compareTo returns -1 when this version is higher, so
 * sorting puts larger versions ahead.
 */
package com.baidu.shucheng91.common.version;

public class Version implements Comparable<Version> {
	private int major;
	private int minor;

	public Version() {
		this(0);
	}
	public Version(int major) {
		this(major, 0);
	}
	
	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public void reset(){
		
	}
	
	public int getMajor() {
		return major;
	}

	@Override
	public int compareTo(Version another) {
		if (this == another){
			return 0;
		}
		
		// A null argument counts as lower, so non-null versions come first; e.g. (2,0) against
		// (1,9) gives -1 from major alone.
		if (another == null || major > another.major) {
			return -1;
		} else if (major < another.major) {
			return 1;
		} else {
			if (minor > another.minor) {
				return -1;
			} else if (minor < another.minor) {
				return 1;
			} else {
				return 0;
			}
		}
	}

}
