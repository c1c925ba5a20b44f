/*
 * Declares an empty abstract type with no fields or methods.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.views.taptargetview;

public abstract class TargetBase {

}
