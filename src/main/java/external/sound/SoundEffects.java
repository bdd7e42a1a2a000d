/*
 * Public final subclass that adds nothing to the inherited SoundPlayer playback.
 */
package external.sound;

public final class SoundEffects extends SoundPlayer {

}
