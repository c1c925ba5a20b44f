/*
 * Finishes processInput's dispatch once a non-wav input has been converted. It stores the effect
 * and arguments processInput had, and onSuccess calls the same AudioEffectProcessor method for
 * each effect type with the same emitter. Some branches pass convertedFile and others
 * outer.wavInputPath, the path processInput gave the converter as its output. onFailure emits null
 * instead of an error, so the subscriber's null handling takes over.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import effects.EffectCatalog;
import io.reactivex.SingleEmitter;
import com.blankj.utilcode.util.ResourceUtils;

class ConversionCallback implements AudioConverter.ConvertCallback {
    final EffectCatalog.EffectType effectType;
    final SingleEmitter callback;
    final String command;
    final int rawResId;
    final int sectionSeconds;
    /**
     * Processor whose effect methods and shared fields, wavInputPath and openInEffectCreator, the
     * branches below use.
     */
    final AudioEffectProcessor outer;


    ConversionCallback(AudioEffectProcessor outer, EffectCatalog.EffectType effectType, SingleEmitter callback, String command, int rawResId, int sectionSeconds) {
        this.outer = outer;
        this.effectType = effectType;
        this.callback = callback;
        this.command = command;
        this.rawResId = rawResId;
        this.sectionSeconds = sectionSeconds;
    }



    @Override
    public void onSuccess(String convertedFile) {
        switch (effectType) {
            case _8D:
                outer.applyEightD(outer.wavInputPath, callback);
                break;
            case ABSOLUTE_NIGHTCORE:
                outer.applyNightcore(convertedFile, callback);
                break;
            case ECHO_SUPER_SLOW:
                outer.applyEchoSuperSlow(convertedFile, callback);
                break;
            case INDOOR_ECHO:
                outer.applyIndoorEcho(convertedFile, callback);
                break;
            case JAPANESE_COMMERCIALS_VOICE:
                // The watermark resource is copied to a temp mp3, as in processInput's wav branch,
                // because the commands take file paths.
                String watermarkPath = CacheFileCreator.create("jpc" + System.currentTimeMillis() + ".mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
                ResourceUtils.copyFileFromRaw(rawResId, watermarkPath);
                outer.applyJapaneseCommercialVoice(convertedFile, callback, watermarkPath, sectionSeconds);
                break;
            case NO_VOCAL_JAPANESE_COMMERCIALS_VOICE:
                String watermarkPath1 = CacheFileCreator.create("jpc" + System.currentTimeMillis() + ".mp3", AppConstants.tempFolderSuffix).getAbsolutePath();
                ResourceUtils.copyFileFromRaw(rawResId, watermarkPath1);
                outer.applyNoVocalJapaneseCommercialVoice(convertedFile, callback, watermarkPath1);
                break;
            case SLOW_BASS:
                outer.applySlowBass(convertedFile, callback);
                break;
            case SLOWED_REVERB:
                outer.processSlowedReverb(outer.wavInputPath, callback);
                break;
            case LITE_SLOWED_REVERB:
                outer.processLiteSlowedReverb(outer.wavInputPath, callback);
                break;
            case AESTHETIC_NIGHTCORE:
                outer.processAestheticNightcore(outer.wavInputPath, callback);
                break;
            case SPEEDUP_REVERB:
                outer.processSpeedupReverb(outer.wavInputPath, callback);
                break;
            case SLOWED_IMPULSE:
                outer.processSlowedImpulse(outer.wavInputPath, callback);
                break;
            case VAPORWAVE_CHILL:
                outer.processVaporwaveChill(outer.wavInputPath, callback);
                break;
            case CREATED_EFFECT:
                outer.runSoxCommand(outer.wavInputPath, callback, command);
                break;
            case EFFECTS_CREATOR:
                // Read by applyEffect's handleResult, which then opens EffectCreator with
                // convertedFile.
                outer.openInEffectCreator = true;
                callback.onSuccess(convertedFile);

                break;

        }
    }

    @Override
    public void onFailure(Exception error) {
        // Emits success with null, so the subscriber's onError does not run; handleResult shows
        // the error toast instead.
        callback.onSuccess(null);
    }
}
