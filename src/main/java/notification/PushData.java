package notification;

/**
 * An offline-shop push: the shop, its place, its hours and the message to show.
 */
public class PushData {
	public String shopName;
	public double latitude;
	/**
	 * A plain holder: every field starts null or 0.0 until the caller fills it.
	 */
	public double longitude;
	/** "HH:mm" */
	public String startTime;
	/** "HH:mm" */
	public String endTime;
	/** "N" turns the shop's pushes off. */
	public String useFlag;
	/** "Y" once this push was shown. */
	public String sentFlag;
	public String imageUrl;
	public String mobileLink;
	public String title;
	public String content;
}
