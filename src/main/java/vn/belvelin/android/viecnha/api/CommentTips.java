/*
 * Read-only comment on a tip: author name, text and creation date, all kept as strings.
 */
package vn.belvelin.android.viecnha.api;

/**
 * A comment on a tip (api/Topic/TopicCommentGetByTopicId).
 */
public class CommentTips {
	String Name;
	String Text;
	String CreateDate;

	public String getName() {
		return Name;
	}

	public String getText() {
		return Text;
	}

	public String getCreateDate() {
		return CreateDate;
	}
}
