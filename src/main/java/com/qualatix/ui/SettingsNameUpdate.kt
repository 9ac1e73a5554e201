/*
 * Copies the settings name onto the activity, using an empty string when getName returns null.
 */
package com.qualatix.ui

import com.qualatix.model.SettingsData

internal fun applySettingsName(activity: HomeActivity, settings: SettingsData) {
    activity.settingsName = settings.getName() ?: ""
}
