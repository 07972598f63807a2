/*
 * Serializable holder for a list of selection flags, one IsSelected per entry, stored and returned
 * by reference.
 */
package com.fenvivex.view.photoview;

import java.io.Serializable;
import java.util.ArrayList;

public class StateBean implements Serializable {
	/**
	 * Stays null until setList is called, and code in the same package can reach it directly.
	 */
	ArrayList<IsSelected> list;

	public static class IsSelected implements Serializable {
		private boolean isSlected;

		public boolean isSlected() {
			return isSlected;
		}

		public void setSlected(boolean isSlected) {
			this.isSlected = isSlected;
		}
	}

	public ArrayList<IsSelected> getList() {
		return list;
	}

	public void setList(ArrayList<IsSelected> list) {
		this.list = list;
	}

}
