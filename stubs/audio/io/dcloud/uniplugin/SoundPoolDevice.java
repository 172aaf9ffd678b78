// Stand-in for the audio device, a Robolectric shadow of SoundPool: gives each loaded sample its own
// sound id and records what is played and stopped.
package io.dcloud.uniplugin;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(SoundPool.class)
public class SoundPoolDevice extends ShadowSoundPool {

    // Start offset of each loaded sample in its file; sound id n is entry n - 1.
    public final List<Long> loadedOffsets = new CopyOnWriteArrayList<>();
    // Sound id of each played stream; stream id n is entry n - 1.
    public final List<Integer> playedSounds = new CopyOnWriteArrayList<>();
    public final List<Integer> stoppedStreams = new CopyOnWriteArrayList<>();

    public long playedOffset(int stream) {
        return loadedOffsets.get(playedSounds.get(stream - 1) - 1);
    }

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        loadedOffsets.add(offset);
        return loadedOffsets.size();
    }

    @Implementation
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
        playedSounds.add(soundID);
        return playedSounds.size();
    }

    @Implementation
    protected void stop(int streamID) {
        stoppedStreams.add(streamID);
    }
}
