/*
 * Holds one place: a row id, coordinates, title, link and image URL, all final once built. The
 * builder takes the id and coordinates up front. The name, link and image are optional and stay
 * null when not set.
 */
package data;

/**
 * The place of an offline-shop push, stored under the push's row id.
 */
public class MessageRecord {

	public final long id;
	public final double latitude;
	public final double longitude;
	public final String title;
	public final String link;
	public final String imageUrl;

	/**
	 * Package-private, so `MessageStore.getRecord` can build records directly, while code in other
	 * packages goes through the builder.
	 */
	MessageRecord(long id, double latitude, double longitude, String title, String link, String imageUrl) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.title = title;
		this.link = link;
		this.imageUrl = imageUrl;
	}

	public static class MessageRecordBuilder {
		private final long id;
		private final double latitude;
		private final double longitude;
		private String title;
		private String link;
		private String imageUrl;

		public MessageRecordBuilder(long id, double latitude, double longitude) {
			this.id = id;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/** The shop's name, shown as the map's title. */
		public MessageRecordBuilder setName(String name) {
			// The name lands in `title`, which `MessageStore.insert` writes to the table's
			// `"name"` column.
			this.title = name;
			return this;
		}

		public MessageRecordBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public MessageRecordBuilder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public MessageRecord build() {
			return new MessageRecord(id, latitude, longitude, title, link, imageUrl);
		}
	}
}
