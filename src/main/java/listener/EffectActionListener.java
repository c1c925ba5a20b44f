package listener;

import effects.EffectCatalog;
import models.SavedEffect;

/**
 * What the effect lists report: a built-in effect tapped, a saved effect tapped or removed.
 */
public interface EffectActionListener {
    void onEffectSelected(EffectCatalog.EffectType effectType, boolean showAd);

    void onSavedEffectDeleted(SavedEffect effect);

    void onSavedEffectClicked(SavedEffect effect);
}
