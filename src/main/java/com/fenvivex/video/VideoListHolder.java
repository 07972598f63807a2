/*
 * Serializable wrapper so a list of VideoBean2 objects can travel as one value; the setter stores
 * and the getter returns the same list reference.
 */
package com.fenvivex.video;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoListHolder implements Serializable{

	private static final long serialVersionUID = 1968920508245094987L;

	private ArrayList<VideoBean2> list;

	public ArrayList<VideoBean2> getList() {
		return list;
	}

	public void setList(ArrayList<VideoBean2> list) {
		this.list = list;
	}
	
}
