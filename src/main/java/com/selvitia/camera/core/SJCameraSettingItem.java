/*
 * Holds one camera setting: its command key, the camera's raw value in paramValue, and an option
 * list pairing a display value with the command string sent to the camera. Values and commands can
 * arrive separately; setListValue and setListCommand each create the option list or update it
 * position by position, and getDefaultValue resolves paramValue to a display value by matching it
 * against the commands.
 */
package com.selvitia.camera.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A UI setting item of the camera.
 */
public class SJCameraSettingItem implements Serializable {

    public static interface Type {
        int CATEGORY = -1;
        int LIST = 0;
        int TOGGLE = 1;
        int SEEKBAR = 2;
        int TEXT = 3;
        int WIFISETTING = 4;
        int FORMATSDCARD = 5;
        int RESET = 6;

        int TITLE = 7;
    }

    public static String RESOLUTION = "Resolution";
    public static String IMAGE_SIZE = "Image Size";
    public String cmd;
    public boolean toggle;
    public int index;

    public String paramValue;
    public int paramValueIndex;
    public int type;

    /** 1 photo resolution, 2 video resolution, 3 time-lapse video resolution */
    public int isQuickSettings;

    public String title;
    public List<Items> list;
    String TAG = getClass().getSimpleName();

    public static class Items implements Serializable {
        public String value;
        public String command;
        public boolean isDefault;
    }

    /**
     * Sets the item values; commands become their positions.
     * @param items
     */
    public void setListValue(List<String> items) {
        // A new list gets each position as its command, for example ["A", "B"] gives commands "0"
        // and "1"; an update also resets commands to positions, drops input entries past the
        // current size, and leaves extra existing options unchanged.
        if (items == null) return;
        if (list == null) {
            list = new ArrayList<>();
            int position = 0;
            for (String item : items) {
                Items option = new Items();
                option.value = item;
                option.command = position + "";
                list.add(option);
                position++;
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (i < items.size()) {
                    String mValue = items.get(i);
                    list.get(i).value = mValue;
                    list.get(i).command = i+"";
                }
            }
        }
    }

    /**
     * Returns the value whose command matches paramValue and remembers its position.
     * @return
     */
    public String getDefaultValue(){
        // list has to be set by setListValue or setListCommand first; with no match it returns ""
        // and paramValueIndex keeps its previous value. Every comparison is logged at warn level.
        int i = 0;
        for (Items t : list) {
            Log.w(TAG, "paramValue : " + paramValue + " t.command : " + t.command + " t.value : " + t.value);
            if (TextUtils.equals(paramValue , t.command)) {
                paramValueIndex = i;
                return t.value;
            }
            i++;
        }
        return "";
    }


    /**
     * @return
     */
    public int getDefaultId(){
        // If nothing matches, this returns the index from an earlier match, or 0 if there never
        // was one.
        getDefaultValue();
        return paramValueIndex;
    }

   // counts positions from the end of the list
   public int getCurrentIndex(String current){
           // Compares display values, not commands; with 3 options a match at position 0 returns 3
           // and at position 2 returns 1, and 0 means no match.
           for (int i = 0; i < list.size(); i++){
               if (TextUtils.equals(current,list.get(i).value)){
                   return list.size() - i;
               }
           }
       return 0;
       }

    /**
     * Sets the item commands.
     * @param items
     */
    public void setListCommand(java.util.List<String> items) {
        // New options get commands only, with values null until setListValue runs; an update keeps
        // values and overwrites commands by position, ignoring input entries past the current
        // size.
        if (items == null) return;
        if (list == null) {
            list = new ArrayList<>();
            for (String item : items) {
                Items option = new Items();
                option.command = item;
                list.add(option);
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (i < items.size()) {
                    String command = items.get(i);
                    list.get(i).command = command;
                }
            }
        }
    }
}
