/*
 * Holds one occasion choice next to its JSONObject, all in public fields that start null. The
 * string fields are ids for the occasion, character type, animation, background and occasion type,
 * plus metadata, asset and JSON strings and a thumbnail image and GIF.
 */
package com.brarano.avmessage.Model;

import java.io.Serializable;

import org.json.JSONObject;

public class OccasionChoice implements Serializable {
	public JSONObject occ_choice_json_item=null;
	public String occ_choice_occasion_id=null;
	public String occ_choice_occasion_name=null;
	public String occ_choice_char_type_id=null;
	public String occ_choice_metadata = null;
	public String occ_choice_assets = null;	
	public String occ_choice_json_assets = null;
	public String occ_choice_animation_id = null;
	public String occ_choice_json_char = null;
	public String occ_choice_json_animation = null;	
	public String occ_choice_bg_id = null;
	public String occ_choice_occasion_type_id = null;
	public String occ_choice_thumb_image = null;
	public String occ_choice_thumb_gif = null;	
}
