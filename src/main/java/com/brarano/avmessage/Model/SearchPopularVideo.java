package com.brarano.avmessage.Model;

/**
 * Plain holder for a popular video entry by country and tag. All four values are unparsed Strings
 * that start as null.
 */
public class SearchPopularVideo {

	/**
	 * Field and accessor names keep their underscores, as in getCountry_code.
	 */
	private String country_code;

	private String last_update;

	private String tag;

	private String thumb_url;

	/**
	 * @return The country_code
	 */
	public String getCountry_code() {
		return country_code;
	}

	/**
	 * @param country_code
	 *            The country_code
	 */
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	/**
	 * @return The last_update
	 */
	public String getLast_update() {
		return last_update;
	}

	/**
	 * @param last_update
	 *            The last_update
	 */
	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}
	
	

	/**
	 * @return The tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @param tag
	 *            The tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @return The thumb_url
	 */
	public String getThumb_url() {
		return thumb_url;
	}

	/**
	 * @param thumb_url
	 *            The thumb_url
	 */
	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

}
