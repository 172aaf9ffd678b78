/*
 * Checks the module's sound handling through the shadowed SoundPool: samples load only when the
 * host context is an Activity, messages play or stop them, and activity results for its request
 * code are filtered. setUp gives each test a new Activity-backed module, so the shadow's lists
 * start empty, and PlayExample reuses start and device. A sample is identified by its asset start
 * offset, the one thing the shadow records about a load.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundPoolDevice.class)
public class UnityIntegrationTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private UnityIntegration module;
    private SoundPoolDevice device;

    // Starts the module on the context as the host does and waits for the loader thread of InitUnity.
    static UnityIntegration start(Context context) throws InterruptedException {
        UnityIntegration module = new UnityIntegration();
        module.mUniSDKInstance = new UniSDKInstance(context);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        module.InitUnity();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join();
        }
        return module;
    }

    static SoundPoolDevice device(UnityIntegration module) {
        // soundPool is private, so it is read by reflection, and its shadow is extracted to reach
        // the recorded lists.
        return Shadow.extract(ReflectionHelpers.getField(module, "soundPool"));
    }

    @Before
    public void setUp() throws InterruptedException {
        module = start(activity);
        device = device(module);
    }

    private void send(String msgName, String insVer, String noteName) {
        // Values are pasted into single-quoted JSON without escaping, so they must not contain
        // quotes; the callback is null.
        module.SendMsg2Android(JSON.parseObject("{msgName:'" + msgName + "',insVer:'" + insVer + "',noteName:'" + noteName + "'}"), null);
    }

    private long offsetOf(String asset) throws IOException {
        return activity.getAssets().openFd(asset).getStartOffset();
    }

    @Test
    public void loadsEverySampleOnAnActivity() throws IOException {
        // Equal list and set sizes mean no start offset repeats, so each offset names one sample.
        assertEquals(273, device.loadedOffsets.size());
        assertEquals(273, new HashSet<>(device.loadedOffsets).size());
        assertTrue(device.loadedOffsets.contains(offsetOf("sample/13.0.0/b6.mp3")));
    }

    @Test
    public void loadsNothingWithoutAnActivity() throws InterruptedException {
        // Covers both an Application context and a module whose InitUnity runs with no instance
        // set; neither may leave a sound pool.
        assertNull(ReflectionHelpers.getField(start(RuntimeEnvironment.getApplication()), "soundPool"));
        UnityIntegration unloaded = new UnityIntegration();
        unloaded.InitUnity();
        assertNull(ReflectionHelpers.getField(unloaded, "soundPool"));
    }

    @Test
    public void isInitializedOnlyOnAnActivity() throws InterruptedException {
        assertTrue(module.unityIsInitialized());
        assertFalse(start(RuntimeEnvironment.getApplication()).unityIsInitialized());
        assertFalse(new UnityIntegration().unityIsInitialized());
    }

    @Test
    public void playsTheSampleOfTheVersionAndNote() throws IOException {
        send("PLAY_NOTES_BY_UNITY", "2.0.0", "e4");
        assertEquals(1, device.playedSounds.size());
        assertEquals(offsetOf("sample/2.0.0/e4.mp3"), device.playedOffset(1));
    }

    @Test
    public void stopsTheRememberedStreamOfALongerNote() throws IOException {
        send("PLAY_LONGER_NOTES_BY_UNITY", "3.0.0", "g5");
        send("PLAY_NOTES_BY_UNITY", "1.0.0", "c4");
        // The stop comes after another note took stream 2, yet it must stop stream 1, the stream
        // remembered for 3.0.0 g5.
        send("STOP_LONGER_NOTES_BY_UNITY", "3.0.0", "g5");
        assertEquals(offsetOf("sample/3.0.0/g5.mp3"), device.playedOffset(1));
        assertEquals(List.of(1), device.stoppedStreams);
    }

    @Test
    public void ignoresUnknownMessagesNotesAndStops() {
        // In turn: an unknown message name, a note with no sample, a longer note with no sample,
        // and a stop with no remembered stream; none of them may reach the device.
        send("PAUSE_NOTES_BY_UNITY", "1.0.0", "c4");
        send("PLAY_NOTES_BY_UNITY", "1.0.0", "c7");
        send("PLAY_LONGER_NOTES_BY_UNITY", "1.0.0", "c7");
        send("STOP_LONGER_NOTES_BY_UNITY", "1.0.0", "c4");
        assertTrue(device.playedSounds.isEmpty());
        assertTrue(device.stoppedStreams.isEmpty());
    }

    @Test
    public void handsOnAllButRespondedResultsForItsRequestCode() {
        Intent responded = new Intent().putExtra("respond", "ok");
        Intent plain = new Intent();
        module.onActivityResult(UnityIntegration.REQUEST_CODE, Activity.RESULT_OK, responded);
        module.onActivityResult(UnityIntegration.REQUEST_CODE, Activity.RESULT_OK, plain);
        module.onActivityResult(UnityIntegration.REQUEST_CODE + 1, Activity.RESULT_OK, responded);
        // Only the result for REQUEST_CODE that carries a respond extra is kept back; the others
        // reach the base class in call order.
        assertEquals(List.of(plain, responded), module.handedOnResults);
    }
}
