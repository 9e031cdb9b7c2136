/*
 * Speaks the camera's JSON command protocol over one socket. Commands are stamped with the session
 * token and sent through SocketHelper. Replies come back through onReadData, where they are
 * reassembled and split into single JSON objects, then handed to ResponseQueue, which matches them
 * by id to the listener registered at send time. Until a token is known, each send first requests
 * a session and parks the command in a list; the successful start-session reply stores the token
 * and replays that list. Separate helpers turn raw reply text into option lists, setting maps and
 * a device model.
 */
package com.selvitia.camera.amba;

import android.text.TextUtils;
import android.util.Log;

import com.selvitia.camera.core.ResponseQueue;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SocketHelper;
import com.selvitia.camera.core.callback.SJCamResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the socket helper's listener, so connection events and raw reads arrive here;
 * after release() the list, queue and helper are null and sendCommand returns at its null check.
 */
public class AmbProtocol implements SocketHelper.SocketListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Commands sent before a session exists, waiting for the start-session reply; emptied by
     * checkCommandQueue.
     */
    private List<AmbCommand> mAmbCommands;

    /**
     * Pending listeners keyed by command id, created with mRequestTimeOut.
     */
    private ResponseQueue<SJCamResponse> mResponseQueue;

    private SocketHelper mSocketHelper;
    private OnSocketDisconnectCallback mDisconnectCallback;
    /**
     * Holds the start of a reply whose closing brace has not arrived yet, across calls to
     * onReadData.
     */
    private String mPartialResponse = "";
    /** The camera's address; the system property camera.host points it elsewhere (a stand-in on this machine). */
    public static final String AMB_IP = System.getProperty("camera.host", "192.168.42.1");
    public static final String AMB_HTTP_URL = "http://" + AMB_IP;
    public static final String AMB_RSTP_URL = "rtsp://" + AMB_IP + "/live";
    /**
     * Command socket port, given to SocketHelper together with the 5,000 ms connect timeout.
     */
    private int AMB_PORT = 7878;

    private static int AMB_CONNTIMEOUT = 5 * 1000;
    /**
     * Per-request timeout in milliseconds, read only in the constructor, so changing it later has
     * no effect on the queue.
     */
    private int mRequestTimeOut = 15 * 1000;

    /**
     * Session token from the start-session reply; 0 means no session, which makes sendCommand open
     * one first.
     */
    private int mSessionId;

    /**
     * Builds the socket helper and subscribes to its events, then creates the empty parked-command
     * list and the response queue.
     */
    public AmbProtocol(){
        mSocketHelper = new SocketHelper(AMB_IP, AMB_PORT, AMB_CONNTIMEOUT);
        mSocketHelper.addSocketListener(this);

        mAmbCommands = new ArrayList<AmbCommand>();
        mResponseQueue = new ResponseQueue<SJCamResponse>(mRequestTimeOut);
    }

    /**
     * Clears parked commands and releases the queue and socket helper, leaving each field null.
     */
    public void release(){
        if(mAmbCommands != null){
            mAmbCommands.clear();
            mAmbCommands = null;
        }

        if(mResponseQueue != null){
            mResponseQueue.release();
            mResponseQueue = null;
        }

        if(mSocketHelper != null){
            mSocketHelper.release();
            mSocketHelper = null;
        }

    }

    /**
     * Only forgets the token, so the next send opens a new session; parked commands and pending
     * listeners are kept.
     */
    public void reset() {
        mSessionId = 0;
    }

    public void setDisconnectCallback(OnSocketDisconnectCallback callback){
        mDisconnectCallback = callback;
    }

    /**
     * The start-session request always carries token 0, since no session exists yet; its reply
     * reaches parser, which stores the new token.
     */
    private void startSession(){
        AmbCommand command = AmbCommand.build().setMsgId(AmbConstant.MSGID_START_SESSION).setToken(0);
        mSocketHelper.sendData(command.getComand());
    }

    public void setResponseCallback(ResponseQueue.OnResponseCallback<SJCamResponse> callback){
        mResponseQueue.setCallback(callback);
    }

    /**
     * The listener is registered before anything else, so a reply is matched even when the command
     * is parked. With no session, every call sends a new start-session request, and the command is
     * kept for replay only when isCache is true; otherwise it is never sent.
     */
    public void sendCommand(AmbCommand command, boolean isCache, final SJCamResponseListener<SJCamResponse> listener){
        if(command == null || mSocketHelper == null){
            return;
        }

        addCallBack(command.getMsgId(), listener);

        if(mSessionId == 0){
            startSession();

            if(isCache) {
                mAmbCommands.add(command);
            }

            return;
        }

        // The token is stamped just before sending, so a replayed command gets the token that
        // arrived after it was parked.
        command.setToken(mSessionId);
        mSocketHelper.sendData(command.getComand());
    }

    /**
     * A null type or param leaves that field unset; the built command is always parked for replay
     * if no session exists yet.
     */
    public void sendCommand(int cmd, String type, String param, final SJCamResponseListener<SJCamResponse> listener){
        AmbCommand command = AmbCommand.build();

        command.setMsgId(cmd);

        if(type != null){
            command.setType(type);
        }

        if(param != null){
            command.setParam(param);
        }

        sendCommand(command, true, listener);
    }

    /**
     * Sends a bare command id with no type or param.
     */
    public void sendCommand(int cmd, final SJCamResponseListener<SJCamResponse> listener){
        sendCommand(cmd, null, null, listener);
    }

    public void sendCommand(AmbCommand command, final SJCamResponseListener<SJCamResponse> listener){
        sendCommand(command, true, listener);
    }

    /**
     * Replays with isCache false and a null listener, so the loop never adds to the list it is
     * iterating and never registers a second listener for the same msg_id. Each command leaves the
     * list once sent, so a later 257 reply does not send it again.
     */
    private void checkCommandQueue(){
        // The token check means each sendCommand in the loop goes straight to the socket, so the
        // replay cannot start another session.
        if(mSessionId > 0 && mAmbCommands.size() > 0){
            Iterator<AmbCommand> iterator = mAmbCommands.iterator();
            while (iterator.hasNext()){
                AmbCommand command = iterator.next();
                iterator.remove();
                sendCommand(command, false, null);
            }
        }
    }

    /**
     * A null listener registers nothing; otherwise it is wrapped into a TimeOutResponseListener
     * that forwards success and error to it.
     */
    private void addCallBack(int msgId, final SJCamResponseListener<SJCamResponse> listener){
        if(listener != null){
            mResponseQueue.add(msgId, AmbResponseConver.conver(listener));
        }
    }

    /**
     * The session token is not cleared here; only reset() clears it.
     */
    @Override
    public void onDisconnect() {
        Log.e(TAG,"连接断开了喂。。。");

        if(mDisconnectCallback != null){
            mDisconnectCallback.onSocketDisconnect();
        }
    }

    @Override
    public void onConnected() {
        Log.e(TAG,"连接成功了喂。。。");
    }

    @Override
    public void onConnectFail() {
        Log.e(TAG,"连接失败了喂。。。");
    }

    // A response may arrive split over several reads, or several responses glued together
    @Override
    public void onReadData(String response) {
        // Each read falls into one of four cases. A whole reply (starts and ends with a brace and
        // has msg_id) goes straight on. A reply start without its end replaces any held fragment
        // and waits. A piece not ending in a brace is appended and waits. A piece ending in a
        // brace is appended, and the held text becomes the reply and is cleared. Example: reads
        // {"msg_id":3, then "rval":0} yield {"msg_id":3,"rval":0}.
        if(response.startsWith("{") && response.endsWith("}") && response.contains("msg_id")){

        }else if(response.startsWith("{") && response.contains("msg_id")){
            mPartialResponse = response;
            return;
        }else if(!response.endsWith("}")){
            mPartialResponse += response;
            return;
        }else{
            mPartialResponse += response;
            response = mPartialResponse;
            mPartialResponse = "";
        }

        if(!TextUtils.isEmpty(response)){
            // The split is a regex on }{, so glued replies such as {"a":1}{"b":2} lose those
            // braces; each piece goes through fixData, turning {"a":1 and "b":2} back into {"a":1}
            // and {"b":2}.
            String[] results = TextUtils.split(response, "\\}\\{");
            // A single reply yields one piece and falls through to be parsed whole.
            if(results != null && results.length > 1){
                for(int i = 0 ; i < results.length; i++){
                    String data = results[i];
                    data = fixData(data);
                    parser(data);
                }
                return;
            }
        }

        System.out.println("@@@@@@" + response);

        parser(response);
    }

    /**
     * Adds a missing opening or closing brace; null or empty input comes back unchanged. parser
     * calls it again, which leaves already-rebuilt pieces as they are.
     */
    private String fixData(String data){
        if(TextUtils.isEmpty(data)){
            return data;
        }

        if(!data.startsWith("{")){
            data = "{" + data;
        }

        if(!data.endsWith("}")){
            data = data + "}";
        }

        return data;
    }

    /**
     * Every reply is offered to the response queue first, whatever its rval; only a successful
     * start-session reply then sets the token and replays the parked commands.
     */
    private void parser(String data){
        data = fixData(data);

        AmbaCamResponse response = new AmbaCamResponse(data);

        mResponseQueue.response(response.getCmd(), response);

        int rval = response.getRval();
        int msgId = response.getMsgid();
        if(rval == 0){
            if(msgId == AmbConstant.MSGID_START_SESSION){
                // The new token is taken from the reply's param field, cast to Integer.
                mSessionId = (Integer)response.getParam();
                checkCommandQueue();
            }
        }
    }

    public interface Constans{
        int ZOOM = 0x806;
        String ZOOM_IN = "zoom_in";
        String ZOOM_OUT = "zoom_out";
        String ZOOM_CANCEL = "zoom_cancel";

        String CAMERA_MODEL_LIVE = "live";
        String CAMERA_MODEL_CAPTURE = "normal_capture";
        String CAMERA_MODEL_CAPTURE_TIMELAPSE = "timelapse_photo";
        String CAMERA_MODEL_RECORD = "normal_record";
        String CAMERA_MODEL_RECORD_TIMELAPSE = "timelapse_video";
        String CAMERA_MODEL_CAPTURE_BURST = "burst_capture";
        String CAMERA_MODEL_CAPTURE_RECORD = "video_capture";
        String CAMERA_MODEL_SLOW_REC = "slow_video";
        String CAMERA_MODEL_CAR = "car_mode";
    }

    /**
     * Collects the options array as strings only when rval is 0 and msg_id is 9; any other reply,
     * or text that fails to parse, gives an empty list rather than null.
     */
    public List<String> parseOptions(String response){
        List<String> optionss = new ArrayList<String>();

        try {
            JSONObject root = new JSONObject(response);

            int rval = root.getInt("rval");
            int cmd = root.getInt("msg_id");
            if(rval == 0 && cmd == 9){
                JSONArray options = root.getJSONArray("options");
                for(int i = 0 ; i < options.length(); i++){
                    optionss.add(options.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return optionss;
    }
    /**
     * Flattens the param array of a successful get-all-settings reply into one map by merging the
     * keys of each element object, so a key seen twice keeps the later value. Any other reply or a
     * parse error gives an empty map.
     */
    public Map<String, String> parseParamsValue(String response){
        Map<String, String> maps = new HashMap<String, String>();

        try {
            JSONObject root = new JSONObject(response);

            int rval = root.getInt("rval");
            int cmd = root.getInt("msg_id");
            if(rval == 0 && cmd == AmbConstant.MSGID_GET_ALL_CURRENT_SETTINGS){
                JSONArray param = root.getJSONArray("param");
                for(int i = 0 ; i < param.length(); i++){
                    JSONObject object = param.getJSONObject(i);
                    Iterator<String> iterator = object.keys();
                    while(iterator.hasNext()) {
                        String next = iterator.next();
                        maps.put(next, object.getString(next));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maps;
    }
    /**
     * The same flattening as parseParamsValue, but it accepts only replies whose msg_id is 2053.
     */
    public Map<String, String> parseParamsValuev2(String response){
        Map<String, String> maps = new HashMap<String, String>();

        try {
            JSONObject root = new JSONObject(response);

            int rval = root.getInt("rval");
            int cmd = root.getInt("msg_id");
            if(rval == 0 && cmd == 2053){
                JSONArray param = root.getJSONArray("param");
                for(int i = 0 ; i < param.length(); i++){
                    JSONObject object = param.getJSONObject(i);
                    Iterator<String> iterator = object.keys();
                    while(iterator.hasNext()) {
                        String next = iterator.next();
                        maps.put(next, object.getString(next));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * Empty input gives null. A chip of a7l makes api_ver the model and sets isAmba12 false. Any
     * other chip joins brand and model with spaces removed (brand "Ab Cd" and model "E 1" give
     * "AbCdE1") and stores firmwareVersion. On a JSON error, the empty model built before parsing
     * is returned, not null.
     */
    public AmbaDevModel parseDevModelForSourceData(String data){
        if(TextUtils.isEmpty(data)){
            return null;
        }

        AmbaDevModel model = null;
        try {
            model = new AmbaDevModel();
            JSONObject json = new JSONObject(data);

            if(TextUtils.equals("a7l", json.optString("chip"))){
                model.model = json.optString("api_ver");
                model.isAmba12 = false;
            }else {
                model.isAmba12 = true;
                model.model = json.optString("brand").replace(" ", "")
                        + json.optString("model").replace(" ", "");
                model.fwVersion = json.optString("firmwareVersion");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Called from onDisconnect when the command socket drops.
     */
    public interface OnSocketDisconnectCallback{
        void onSocketDisconnect();
    }
}
