/*
 * Holds one channel name and its access value from the path list.
 */
package com.dratatix.path;

import java.io.Serializable;

public class PathItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name="";
	public String access="";
}
