package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnityIntegration extends UniModule {

    ///////// UNITY 交互用////////
    public static int REQUEST_CODE = 1000;
    /////////----end----/////////

    ////////// 播放音源字段 //////////
    String TAG = "TestModule";

    public String defaultInsVer = "1.0.0";  //记录当前音源版本, 只记录这个版本信息

    // 音源切换
    private AssetManager mAssets;  //资源
    private SoundPool soundPool;

    //音源与文件对应信息
    private int AUDIO_SOURCES_VER_NUM = 13; // 版本数
    private int AUDIO_SOURCES_NOTE_NUM = 21; // 音符数

    private String[] verArr = {"1.0.0","2.0.0", "3.0.0", "4.0.0", "5.0.0", "6.0.0", "7.0.0", "8.0.0",
            "9.0.0", "10.0.0", "11.0.0", "12.0.0", "13.0.0"};
    private String[] noteArr = {"c4","d4","e4","f4","g4","a4","b4","c5","d5","e5","f5","g5","a5","b5"
                                ,"c6","d6","e6","f6","g6","a6","b6"};

    // msg names
    //activity js msg
    private String PLAY_NOTES_BY_UNITY = "PLAY_NOTES_BY_UNITY";
    private String PLAY_LONGER_NOTES_BY_UNITY = "PLAY_LONGER_NOTES_BY_UNITY";
    private String STOP_LONGER_NOTES_BY_UNITY = "STOP_LONGER_NOTES_BY_UNITY";

    // 和 SoundPool 交互相关
    private Map<String, Integer> soundMap = new ConcurrentHashMap<String, Integer>(); //存储音源id和名字的表
    private HashMap<String, Integer> longerNoteMap = new HashMap<String, Integer>(); //注意 可能有重名的
    /////////----end----/////////

    // 工具函数
    public static Map<String, Object> JsonToMap(JSONObject json) {
        Map<String, Object> data = new HashMap<>();
        // Copies only the top-level entries; nested values are shared with the JSON object.
        for (Map.Entry<String, Object> entry: json.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        return data;
    }

    /**
     *
     * @param msg
     * msg 包含 {
     *     msgName : "PLAY_NOTES_BY_UNITY",
     *     insVer: "1.0.0",
     *     noteName: c4
     * }
     */

    public void PlayNote(Map<String, Object> msg){

        // Key is the version followed by the note, e.g. "1.0.0" + "c4" = "1.0.0c4", matching the
        // keys built in initAudioSource. A missing field becomes "null", the lookup finds nothing,
        // and nothing plays.
        String soundName = "" + msg.get("insVer") + msg.get("noteName");

        // soundPool.play(int sound, float leftVolume, float rightVolume, int priority, int loop,
        // float rate) 播放指定 soundID 的音效，音量（leftVolume 左耳道音量、rightVolume 右耳道音量音
        // 量范围 0～1.0）、优先级（暂时无效装置，设为 0 即可）、循环播放次数（为 0 是仅仅播放 1 次、
        // 为-1 时无限循环，非 0 或-1 时播放“loop+1”次，例如 loop 为 4，那么实际播放次数为 5 遍）、播放
        // 速率（最低 0.5～2.0 最快，1 为原速）
        Integer id = soundMap.get(soundName);
        if (id != null) {
            soundPool.play(id, 1.0F, 1.0F, 1, 0, 1.0F);
        }
    }

    public void PlayLongerNote(Map<String, Object> msg){

        String soundName = "" + msg.get("insVer") + msg.get("noteName");

        // soundPool.play(int sound, float leftVolume, float rightVolume, int priority, int loop,
        // float rate) 播放指定 soundID 的音效，音量（leftVolume 左耳道音量、rightVolume 右耳道音量音
        // 量范围 0～1.0）、优先级（暂时无效装置，设为 0 即可）、循环播放次数（为 0 是仅仅播放 1 次、
        // 为-1 时无限循环，非 0 或-1 时播放“loop+1”次，例如 loop 为 4，那么实际播放次数为 5 遍）、播放
        // 速率（最低 0.5～2.0 最快，1 为原速）
        Integer id = soundMap.get(soundName);
        if (id == null) {
            return;
        }
        int streamID = soundPool.play(id, 1.0F, 1.0F, 1, 0, 1.0F);
        // Keyed by sound name, so playing the same note again replaces the stored stream ID. Only
        // the latest stream of that note can be stopped.
        longerNoteMap.put(soundName, streamID);
    }

    void stopPlayLongerNotesByUnity(Map<String, Object> msg){

        String soundName = "" + msg.get("insVer") + msg.get("noteName");

        // soundPool.stop(int streamID) 停止播放指定 streamID 的音频流
        Integer streamID = longerNoteMap.get(soundName);
        if (streamID != null) {
            soundPool.stop(streamID);
        }
    }


    ///////////收发消息处理///////////
    // 前端向 android 发送消息
    @UniJSMethod(uiThread = false)
    public void SendMsg2Android(JSONObject message, UniJSCallback callback) {

        Map<String, Object> msg = JsonToMap(message);

        // 按类型转发消息（播放、停止）
        if (PLAY_NOTES_BY_UNITY.equals(msg.get("msgName"))){
            PlayNote(msg);
        }
        else if (PLAY_LONGER_NOTES_BY_UNITY.equals(msg.get("msgName"))){
            PlayLongerNote(msg);
        }
        else if (STOP_LONGER_NOTES_BY_UNITY.equals(msg.get("msgName"))){
            stopPlayLongerNotesByUnity(msg);
        }
    }

////////// unity ///////////////

    @UniJSMethod(uiThread = false)
    public void InitUnity() {

        if(mUniSDKInstance != null && !(mUniSDKInstance.getContext() instanceof Activity)) {
            return;
        }

        // Sounds are set up only when an instance exists and its context is an Activity. A null
        // instance passes the check above but does nothing here.
        if(mUniSDKInstance != null && (mUniSDKInstance.getContext() instanceof Activity)){

            // 初始化音源
            if (soundPool != null) {
                soundPool.release();
            }
            soundPool = new SoundPool(300, AudioManager.STREAM_MUSIC, 5); //新的安卓版本用builder
            // Loading runs on a separate thread, so a play message that arrives before its note is
            // loaded finds no soundMap entry.
            initAudioSourceAsync();
        }
    }

    @UniJSMethod(uiThread = false)
    public Boolean unityIsInitialized() {
        if (mUniSDKInstance == null || !(mUniSDKInstance.getContext() instanceof Activity)) {
            return false;
        }
        return true;
    }

    ///////// UNITY----END----/////////

    /////////页面跳转及请求/////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for REQUEST_CODE carrying "respond" are consumed here and not passed to super.
        if(requestCode == REQUEST_CODE && data.hasExtra("respond")) {

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /////////----end----/////////

    // 初始化音源
    private void initAudioSource(){
        mAssets = mUniSDKInstance.getContext().getAssets();
        // The loop bounds must not exceed verArr (13) and noteArr (21), or the array index goes
        // out of bounds.
        for(int k=0; k<AUDIO_SOURCES_VER_NUM; k++){
            for (int i=0; i<AUDIO_SOURCES_NOTE_NUM; i++){
                AssetFileDescriptor assetFileDescriptor = null;
                try {
                    // The path is built as sample/<version>/<note>.mp3, e.g.
                    // "sample/1.0.0/c4.mp3".
                    assetFileDescriptor = mAssets.openFd("sample/"+verArr[k]+"/"+noteArr[i] + ".mp3");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This key format must stay in step with the concatenation in PlayNote and the
                // other handlers.
                String soundName = verArr[k]+noteArr[i];
                // soundPool.load(AssetFileDescriptor afd, int priority) 加载 afd 资
                // 源，priority 加载优先级，优先级高的先加载，返回 soundID
                int id = soundPool.load(assetFileDescriptor, 1);
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                soundMap.put(soundName, id);
            }
        }
    }

    void initAudioSourceAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initAudioSource();
            }
        }).start();
    }
}
