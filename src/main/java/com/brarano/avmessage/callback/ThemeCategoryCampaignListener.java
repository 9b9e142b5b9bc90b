/*
 * Callbacks for picking a campaign's ThemeAnimationCategory and for clearing the campaign data.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.ThemeAnimationCategory;

public interface ThemeCategoryCampaignListener {
    void onCampaignCategorySelected(ThemeAnimationCategory themeAnimationCategory);

    void resetCampaignData();
}
