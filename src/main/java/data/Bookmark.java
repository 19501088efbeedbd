/*
 * Holds one bookmark row's id, title, URL and image URL as plain mutable properties, plus a
 * checked flag that is not among the bookmark table's stored columns.
 */
package data;

/**
 * One bookmark row, with its check state in the list's edit mode.
 */
public class Bookmark {

	private int id;
	private String title;
	private String url;
	private String imgUrl;
	/**
	 * Only in-memory list state: no column in the bookmark table holds it, so it starts false on
	 * every new object.
	 */
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
