/*
 * Holds only the nested Item type with getters. Each item pairs a downloadable picture with its
 * grid size, its grid position and a breed code and name.
 */
package com.fenvivex.datamodel;

/**
 * The discovery grid: each item is a picture placed in grid units.
 */
public class DiscoveryBean {

	public static class Item {
		private ImageDownloadAttach pic;
		private int width;
		private int height;
		private int x;
		private int y;
		private long breedCode;
		private String breedDesc;

		public ImageDownloadAttach getPic() {
			return pic;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public long getBreedCode() {
			return breedCode;
		}

		public String getBreedDesc() {
			return breedDesc;
		}
	}
}
