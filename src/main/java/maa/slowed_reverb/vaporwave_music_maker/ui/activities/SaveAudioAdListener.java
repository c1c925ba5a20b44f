/*
 * Interstitial callback for the audio save button: whether the ad closes or fails, it calls
 * AddVideoActivity.saveAudioFile, so saving goes ahead.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import maa.slowed_reverb.vaporwave_music_maker.utils.AdManager;

class SaveAudioAdListener implements AdManager.AdCallback {
    final AddVideoActivity activity;

    SaveAudioAdListener(AddVideoActivity a) {
        activity = a;
    }

    @Override
    public void onAdFailed() {
        activity.saveAudioFile();
    }

    @Override
    public void onAdClosed() {
        activity.saveAudioFile();
    }
}
