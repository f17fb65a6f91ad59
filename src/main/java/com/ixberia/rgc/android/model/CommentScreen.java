package com.ixberia.rgc.android.model;

/**
 * A screen that asks for a comment on an article; the comment is uploaded with the article's id.
 */
public class CommentScreen extends Screen {

	private static final long serialVersionUID = -5909023086933712803L;

	protected String idOfCommentedArticle;

	public String getIdOfCommentedArticle() {
		return idOfCommentedArticle;
	}

	public void setIdOfCommentedArticle(String idOfCommentedArticle) {
		this.idOfCommentedArticle = idOfCommentedArticle;
	}
}
