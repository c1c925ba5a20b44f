/*
 * Holds one entry of the effects menu: its shown name, its EffectType as id, and whether picking
 * it requires an ad, all fixed when it is built.
 */
package models;

import effects.EffectCatalog;

public class EffectItem {
    private final String name;
    private final EffectCatalog.EffectType id;
    private final boolean requiresAd;

    public EffectItem(String name, EffectCatalog.EffectType id, boolean requiresAd) {
        this.name = name;
        this.id = id;
        this.requiresAd = requiresAd;
    }

    public String getName() {
        return name;
    }

    public EffectCatalog.EffectType getId() {
        return id;
    }

    public boolean requiresAd() {
        return requiresAd;
    }
}
