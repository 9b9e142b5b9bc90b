/*
 * Holds one occasion category's JSON item, type id, name and thumbnail as public fields, all null
 * by default.
 */
package com.brarano.avmessage.Model;

import java.io.Serializable;

import org.json.JSONObject;

public class OccasionCategory  implements Serializable{
	public JSONObject occa_json_item=null;
	public String occa_type_id=null;
	public String occa_name=null;
	public String occa_thumb_image=null;
}
