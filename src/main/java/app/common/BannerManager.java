package app.common;

/**
 * The drawer's ten custom menu items, as the shop's settings give them.
 */
public class BannerManager {

	public static class MenuItem {
		public String name;
		public String link;
		public String url;
	}

	private static final BannerManager instance = new BannerManager();

	/**
	 * Indices 0 to 9 only; any other index throws ArrayIndexOutOfBoundsException, and an unset
	 * slot reads as null.
	 */
	private final MenuItem[] items = new MenuItem[10];

	public static BannerManager getInstance() {
		return instance;
	}

	public MenuItem newMenuItem() {
		return new MenuItem();
	}

	public void setMenuItem(int index, MenuItem item) {
		items[index] = item;
	}

	public MenuItem getItem(int index) {
		return items[index];
	}
}
