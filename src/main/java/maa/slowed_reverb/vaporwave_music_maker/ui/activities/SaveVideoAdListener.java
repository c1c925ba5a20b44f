/*
 * Interstitial callback for the video save button: whether the ad closes or fails, it calls
 * AddVideoActivity.startExport, so the export goes ahead.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import maa.slowed_reverb.vaporwave_music_maker.utils.AdManager;

class SaveVideoAdListener implements AdManager.AdCallback {

    final AddVideoActivity activity;

    SaveVideoAdListener(AddVideoActivity a) {
        activity = a;
    }

    @Override
    public void onAdFailed() {
        activity.startExport();
    }

    @Override
    public void onAdClosed() {
        activity.startExport();
    }
}
