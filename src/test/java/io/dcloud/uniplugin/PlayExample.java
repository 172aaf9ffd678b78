/*
 * Replays a message file against a module started as the host would start it, and prints one
 * result line per message. Before each message it notes how long the shadow's played and stopped
 * lists are. It sends the message, then reports only the entries added since, turning played sound
 * ids back into asset paths through their start offsets. An exception from one message is printed
 * as that message's result, so the remaining lines still run.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

// The example, in the uni-app host's place: starts the module on an Activity, hands it the messages in
// the file -Dmessages names, one JSON message a line, and prints what the sound pool did for each.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundPoolDevice.class)
public class PlayExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityIntegration module = UnityIntegrationTest.start(activity);
        System.out.println("unityIsInitialized: " + module.unityIsInitialized());
        SoundPoolDevice device = UnityIntegrationTest.device(module);
        AssetManager assets = activity.getAssets();
        Map<Long, String> assetAt = new HashMap<>();
        for (String version : ReflectionHelpers.<String[]>getField(module, "verArr")) {
            for (String note : ReflectionHelpers.<String[]>getField(module, "noteArr")) {
                String asset = "sample/" + version + "/" + note + ".mp3";
                // The device records only a load's start offset, so this map turns an offset back
                // into its asset; it relies on every sample having its own offset.
                assetAt.put(assets.openFd(asset).getStartOffset(), asset);
            }
        }
        System.out.println("samples loaded: " + device.loadedOffsets.size());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            // Ids are handed out 1, 2, 3 in order, so these sizes mark where this message's
            // entries begin.
            int played = device.playedSounds.size();
            int stopped = device.stoppedStreams.size();
            List<String> did = new ArrayList<>();
            try {
                module.SendMsg2Android(JSON.parseObject(line), new UniJSCallback() {});
                // With played at 3 before and 5 after, streams 4 and 5 are the new ones.
                for (int stream = played + 1; stream <= device.playedSounds.size(); stream++) {
                    did.add("played " + assetAt.get(device.playedOffset(stream)) + " as stream " + stream);
                }
                for (int stream : device.stoppedStreams.subList(stopped, device.stoppedStreams.size())) {
                    did.add("stopped stream " + stream);
                }
            } catch (RuntimeException e) {
                did.add(e.toString());
            }
            System.out.println(line + " -> " + (did.isEmpty() ? "nothing" : String.join(", ", did)));
        }
    }
}
