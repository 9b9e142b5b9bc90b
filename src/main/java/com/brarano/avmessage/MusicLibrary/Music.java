/*
 * Plain data holder for one music entry shown in the music library list: the constructor fills
 * every text field, and the setters let the list adapter update a row in place after an edit. The
 * selection flag is the only field left out of the constructor; the adapter sets it to decide
 * which row is highlighted.
 */
package com.brarano.avmessage.MusicLibrary;

/*
 * listing music in activity
 */
public class Music {
    private String musicId;
    private String userId;
    private String profilePicture;
    private String userName;
    private String animationId;
    private String animationName;
    private String musicName;
    private String musicPath;
    /**
     * Read by the adapter as a visibility code: the value "1" is shown as Public and any other
     * value as Private, so it must not be null when the adapter shows the user's own music.
     */
    private String musicType;
    private String updateDate;
    private String timeStamp;
    private String musicLanguageCode;
    private String musicMoodTypeId;
    /**
     * Starts as false because the constructor does not set it; only the click handling in
     * MusicListAdapter turns it on and off, keeping at most one row marked through
     * previousSelectedIndex.
     */
    private boolean isMusicSelected;


    /**
     * Every text field comes from the caller, and no value is checked here. The adapter later
     * calls equals on musicId and toLowerCase on musicName, so those two should not be null.
     */
    public Music(String musicId, String userId, String profilePicture, String userName, String animationId, String animationName, String musicName, String musicPath, String musicType, String updateDate, String timeStamp, String musicLanguageCode,String musicMoodTypeId) {
        this.musicId = musicId;
        this.userId = userId;
        this.profilePicture = profilePicture;
        this.userName = userName;
        this.animationId = animationId;
        this.animationName = animationName;
        this.musicName = musicName;
        this.musicPath = musicPath;
        this.musicType = musicType;
        this.updateDate = updateDate;
        this.timeStamp = timeStamp;
        this.musicLanguageCode = musicLanguageCode;
        this.musicMoodTypeId = musicMoodTypeId;
    }

    public String getMusicMoodTypeId() {
        return musicMoodTypeId;
    }

    public void setMusicMoodTypeId(String musicMoodTypeId) {
        this.musicMoodTypeId = musicMoodTypeId;
    }

    public String getAnimationId() {
        return animationId;
    }

    public void setAnimationId(String animationId) {
        this.animationId = animationId;
    }

    public String getMusicLanguageCode() {
        return musicLanguageCode;
    }

    public void setMusicLanguageCode(String musicLanguageCode) {
        this.musicLanguageCode = musicLanguageCode;
    }

    /**
     * setUpdatedData in the adapter matches rows by calling equals on this value, so a null id
     * would throw there.
     */
    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    /**
     * The search filter lowercases this name and checks whether it contains the query, so a query
     * "rain" matches "Rainy Day".
     */
    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getMusicType() {
        return musicType;
    }

    public void setMusicType(String musicType) {
        this.musicType = musicType;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /*
     * to check for currently selected music from list
     */
    public boolean isMusicSelected() {
        return isMusicSelected;
    }

    /**
     * Only the flag changes here. The caller must call notifyDataSetChanged so that the row
     * background is redrawn.
     */
    public void setMusicSelected(boolean musicSelected) {
        isMusicSelected = musicSelected;
    }
}
