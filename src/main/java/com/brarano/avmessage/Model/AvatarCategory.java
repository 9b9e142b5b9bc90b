/*
 * Serializable category record: type id, name, thumbnail and type strings, each null by default.
 */
package com.brarano.avmessage.Model;

import java.io.Serializable;

public class AvatarCategory implements Serializable
{
	public String cate_type_id = null;
	public String cate_name = null;
	public String cate_thumb_image = null;
	public String cate_type = null;

}
