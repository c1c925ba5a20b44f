package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;

/**
 * BaseApplication on a Robolectric host made like a phone: external storage mounted with free
 * space (Robolectric's starts out removed, and the public music, movies and pictures paths would
 * then be empty), and an MP3 decoder for the player (Robolectric has none; this one hands the
 * bytes on unchanged, as nothing listens).
 */
public class HostApplication extends BaseApplication {
    private static final String MP3_DECODER = "host.mp3.decoder";

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4 GiB free in 4 KiB blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(mp3).setIsEncoder(false).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MP3_DECODER).setIsEncoder(false)
                .setIsSoftwareOnly(true).setCapabilities(capabilities).build());
        ShadowMediaCodec.addDecoder(MP3_DECODER, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        super.onCreate();
    }
}
