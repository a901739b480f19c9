/*
 * Read-only summary of one tip in a category list: id, title, picture, creation date and like,
 * share and comment counts.
 */
package vn.belvelin.android.viecnha.api;

/**
 * A tip of a category (api/Topic/TopicGetByCategoryID).
 */
public class Tips {
	int Id;
	String Title;
	String ImageUrl;
	String CreateDate;
	/**
	 * Counters are plain ints, zero when never set.
	 */
	int LikeCount;
	int ShareCount;
	int CommentCount;

	public int getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public int getLikeCount() {
		return LikeCount;
	}

	public int getShareCount() {
		return ShareCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}
}
