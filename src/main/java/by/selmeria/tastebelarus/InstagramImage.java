/*
 * Built in two shapes: the one-argument constructor makes the pagination slot and leaves the post
 * fields null and zero, the five-argument one makes a post and leaves nextMaxTagId null.
 */
package by.selmeria.tastebelarus;

/**
 * One result slot of InstagramGetMediaTask: slot 0 holds only the pagination id, the others a
 * post.
 */
public class InstagramImage {

	public String nextMaxTagId;
	public String thumbnailUrl;
	public String link;
	public String username;
	public int likes;
	public int comments;

	public InstagramImage(String nextMaxTagId) {
		this.nextMaxTagId = nextMaxTagId;
	}

	public InstagramImage(String thumbnailUrl, String link, String username,
			int likes, int comments) {
		this.thumbnailUrl = thumbnailUrl;
		this.link = link;
		this.username = username;
		this.likes = likes;
		this.comments = comments;
	}
}
