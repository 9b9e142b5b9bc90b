/*
 * Describes one character through public fields with matching getters and setters, and stays
 * Java-serializable although it holds a JSONObject. The JSON item is marked transient, so default
 * serialization skips it. writeObject appends it as a string after the default fields, and
 * readObject reads that string back in the same order and re-parses it. The download and update
 * flags are plain booleans that default to false.
 */
package com.brarano.avmessage.Model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarCharacter implements Serializable
{
	/**
	 * Transient because JSONObject is not Serializable; its text form is carried by writeObject
	 * and readObject instead.
	 */
	public transient JSONObject charac_item_json = null;
	public String charac_char_id = null;
	public String charac_user_id = null;
	public String charac_char_type_name = null;
	public String charac_char_type_id = null;
	public String charac_char_name = null;
	public String charac_texture_object = null;
	public String charac_file_path_android = null;
	public String charac_thumb_image = null;
	public String charac_char_metadata = null;
	public String charac_face_mesh = null;
	public String charac_json_assets = null;
	public String charac_json_anim = null;
	public String charac_update_date = null;
	/**
	 * Both flags start false; the public fields and the is/set accessors read and write the same
	 * storage.
	 */
	public boolean isUpdatedCharacter=false;
	public boolean isDownloadInProgress=false;

	public boolean isDownloadInProgress() {
		return isDownloadInProgress;
	}

	public void setDownloadInProgress(boolean downloadInProgress) {
		isDownloadInProgress = downloadInProgress;
	}

	public JSONObject getCharac_item_json() {
		return charac_item_json;
	}

	public void setCharac_item_json(JSONObject charac_item_json) {
		this.charac_item_json = charac_item_json;
	}

	public String getCharac_char_id() {
		return charac_char_id;
	}

	public void setCharac_char_id(String charac_char_id) {
		this.charac_char_id = charac_char_id;
	}

	public String getCharac_user_id() {
		return charac_user_id;
	}

	public void setCharac_user_id(String charac_user_id) {
		this.charac_user_id = charac_user_id;
	}

	public String getCharac_char_type_name() {
		return charac_char_type_name;
	}

	public void setCharac_char_type_name(String charac_char_type_name) {
		this.charac_char_type_name = charac_char_type_name;
	}

	public String getCharac_char_type_id() {
		return charac_char_type_id;
	}

	public void setCharac_char_type_id(String charac_char_type_id) {
		this.charac_char_type_id = charac_char_type_id;
	}

	public String getCharac_char_name() {
		return charac_char_name;
	}

	public void setCharac_char_name(String charac_char_name) {
		this.charac_char_name = charac_char_name;
	}

	public String getCharac_texture_object() {
		return charac_texture_object;
	}

	public void setCharac_texture_object(String charac_texture_object) {
		this.charac_texture_object = charac_texture_object;
	}

	public String getCharac_file_path_android() {
		return charac_file_path_android;
	}

	public void setCharac_file_path_android(String charac_file_path_android) {
		this.charac_file_path_android = charac_file_path_android;
	}

	public String getCharac_thumb_image() {
		return charac_thumb_image;
	}

	public void setCharac_thumb_image(String charac_thumb_image) {
		this.charac_thumb_image = charac_thumb_image;
	}

	public String getCharac_char_metadata() {
		return charac_char_metadata;
	}

	public void setCharac_char_metadata(String charac_char_metadata) {
		this.charac_char_metadata = charac_char_metadata;
	}

	public String getCharac_face_mesh() {
		return charac_face_mesh;
	}

	public void setCharac_face_mesh(String charac_face_mesh) {
		this.charac_face_mesh = charac_face_mesh;
	}

	public String getCharac_json_assets() {
		return charac_json_assets;
	}

	public void setCharac_json_assets(String charac_json_assets) {
		this.charac_json_assets = charac_json_assets;
	}

	public String getCharac_json_anim() {
		return charac_json_anim;
	}

	public void setCharac_json_anim(String charac_json_anim) {
		this.charac_json_anim = charac_json_anim;
	}

	public String getCharac_update_date() {
		return charac_update_date;
	}

	public void setCharac_update_date(String charac_update_date) {
		this.charac_update_date = charac_update_date;
	}

	public boolean isUpdatedCharacter() {
		return isUpdatedCharacter;
	}

	public void setUpdatedCharacter(boolean updatedCharacter) {
		isUpdatedCharacter = updatedCharacter;
	}

	/**
	 * Called by Java serialization: writes the non-transient fields first, then the JSON item as a
	 * string, or null when it is absent.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Writing null keeps the stream shape fixed, so readObject can always read exactly one
		// extra object.
		out.writeObject(charac_item_json != null ? charac_item_json.toString() : null);
	}

	/**
	 * Must read in the same order writeObject wrote: default fields first, then the single string.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The cast relies on writeObject only ever writing a String or null here.
		String json = (String) in.readObject();
		try {
			// A null string restores a null item, not an empty JSONObject.
			charac_item_json = json != null ? new JSONObject(json) : null;
		} catch (JSONException e) {
			// Malformed JSON is reported as InvalidObjectException, which is an IOException, so
			// deserialization fails with the parser's message instead of a checked JSONException
			// that the signature cannot throw.
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
