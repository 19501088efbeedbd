package data;

/**
 * One stored push, as PushDatabase keeps it: showFlag is its check_yn (benefit received), hideFlag
 * its silent_yn (share hidden).
 */
public class PushMessage {

	private final int messageId;
	private final String body;
	private final String title;
	private String imageUrl;
	private final String date;
	private final String key;
	private final String linkUrl;
	private final String showFlag;
	private final String hideFlag;
	/**
	 * checked and loggedIn are view state, not columns of push_history.
	 */
	private boolean checked;
	private boolean loggedIn;
	private int imageWidth;
	private int imageHeight;

	public PushMessage(int messageId, String body, String title, String imageUrl, String date, String key,
			String linkUrl, String showFlag, String hideFlag) {
		this.messageId = messageId;
		this.body = body;
		this.title = title;
		this.imageUrl = imageUrl;
		this.date = date;
		this.key = key;
		this.linkUrl = linkUrl;
		this.showFlag = showFlag;
		this.hideFlag = hideFlag;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getBody() {
		return body;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDate() {
		return date;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getShowFlag() {
		return showFlag;
	}

	public String getHideFlag() {
		return hideFlag;
	}

	/** The push's coupon number: its key without the "|makepowerapp" mark ("location" for an offline-shop push). */
	public String getCouponNum() {
		// A null key gives ""; "c123|makepowerapp" gives "c123", and "location" stays "location".
		return key == null ? "" : key.replace("|makepowerapp", "");
	}

	/** "location" for an offline-shop push, else "push". */
	public String getType() {
		// Only the exact key "location" counts; a null key gives "push".
		return "location".equals(key) ? "location" : "push";
	}

	/** A push made by the app's maker (key marked "|makepowerapp") carries no benefit of the shop's. */
	public boolean isBenefitAvailable() {
		// The mark must end the key, and a null key has no benefit: "c123" has one,
		// "c123|makepowerapp" has none.
		return key != null && !key.endsWith("|makepowerapp");
	}

	/** Receiving a benefit needs the member's login. */
	public boolean isLoginRequired() {
		// Same rule as isBenefitAvailable: login is asked exactly when a benefit exists.
		return isBenefitAvailable();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
}
