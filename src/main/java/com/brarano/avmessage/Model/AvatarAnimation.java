/*
 * Serializable record of one animation, held in public string fields and a JSONObject, each null
 * until a caller assigns it directly.
 */
package com.brarano.avmessage.Model;

import java.io.Serializable;

import org.json.JSONObject;

public class AvatarAnimation implements Serializable
{
	public JSONObject anim_json_item = null;
	public String anim_animation_id = null;
	public String anim_user_id = null;
	public String anim_animation_type_name = null;
	public String anim_animation_name = null;
	public String anim_file_path_android = null;
	public String anim_thumb_image = null;
	public String anim_metadata = null;
}
