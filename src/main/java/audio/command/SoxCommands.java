/*
 * Builds complete sox command lines, starting with the program name, that apply speed, pitch,
 * reverb and other effects between an input and an output path. The methods are static and
 * independent. replacePlaceholders instead fills paths into a template that already contains the
 * two placeholder tokens.
 */
package audio.command;

public abstract class SoxCommands {

    // Fills the input and output path placeholders of a command template.
    public static String replacePlaceholders(String input, String output, String command) {
        // Every occurrence of each token is replaced, and a template without the tokens is
        // returned unchanged.
        return command.replace("CDROMANTIC_AUDIO_INPUT_PATH", input)
                .replace("CDROMANTIC_AUDIO_OUTPUT_PATH", output);
    }

    public static String reverbCommand(String input, String output) {
        // -C 320 sets the output compression, which is the bitrate in kbps for MP3 output. The
        // reverb arguments are reverberance, HF damping, room scale, stereo depth, pre-delay and
        // wet gain in dB.
        return "sox " + input + " -C 320 " + output + " reverb 50 50 100 100 0 -5";
    }


    public static String liteReverbCommand(String input, String output) {
        // A lighter slowdown and a smaller room than slowReverbCommand.
        return "sox " + input + " -C 320 " + output + " speed 0.92 reverb 30 50 80 100 0 -5";
    }

    public static String slowReverbCommand(String input, String output) {
        return "sox " + input + " -C 320 " + output + " speed 0.86 reverb 50 50 100 100 0 -5";
    }

    public static String speedPitchCommand(String input, String output) {
        // silence 1 0.1 1% trims leading audio below 1% until 0.1 s rises above that level.
        return "sox " + input + " " + output + " speed 1.1 pitch +100 bass +10 vol 1.0 silence 1 0.1 1%";
    }

    public static String phaserCommand(String input, String output) {
        return "sox " + input + " " + output + " phaser 0.9 0.85 4 0.23 1.3 -s";
    }

    public static String padReverbCommand(int padBy, String input, String output) {
        // pad 0 5 adds 5 s of silence at the end so the reverb tail is not cut off; padBy sets the
        // reverberance, not the padding.
        return "sox " + input + " " + output + " pad 0 5 reverb " + padBy + " 50 100 100 0 0";
    }

    public static String speedReverbCommand(String input, String output) {
        return "sox " + input + " -C 128.2 " + output + " speed 0.8 reverb 65 50 100 100 0 0";
    }

    public static String speedCommand(float speed, String input, String output) {
        return "sox " + input + " " + output + " speed " + speed;
    }

    public static String speedReverbFullCommand(String input, String output, float speed, int reverbBy, int hfDampening, int toneControl, int damping, int delay, int dryWet) {
        // -t wav makes sox read the input as WAV whatever its extension; the six numbers fill
        // reverb's arguments in order.
        return "sox -t wav " + input + " " + output + " speed " + speed + " reverb " + reverbBy + " " + hfDampening + " " + toneControl + " " + damping + " " + delay + " " + dryWet;
    }
}
