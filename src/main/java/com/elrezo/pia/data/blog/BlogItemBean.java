package com.elrezo.pia.data.blog;

// One post of the blog feed
public class BlogItemBean {
	private String guid;
	private String link;
	private String pubDate;
	private String title;
	private String imageUrl;

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	// The link is what the saved list of seen posts is searched for
	@Override
	public String toString() {
		return link;
	}
}
