/*
 * Serializable record of one saved avatar: public string fields for ids, thumbnails, texture path,
 * a default marker and several JSON parts, plus a JSONObject item, all starting null.
 */
package com.brarano.avmessage.Model;

import java.io.Serializable;

import org.json.JSONObject;

public class AvatarCollection implements Serializable
{
	public JSONObject ava_json_item = null;
	public String ava_avatar_id = null;
	public String ava_avatar_name = null;
	public String ava_char_id = null;
	public String ava_char_type_id = null;
	public String ava_assets = null;
	public String ava_animation_id = null;
	public String ava_thumb_image = null;
	public String ava_thumb_gif = null;
	public String ava_texture_path = null;
	public String ava_is_default = null;
	public String ava_json_char = null;
	public String ava_json_assets = null;
	public String ava_json_bg = null;
	public String ava_json_animation = null;

}
