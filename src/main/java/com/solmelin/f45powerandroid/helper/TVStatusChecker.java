/*
 * Works out which TV screens are online for a status list. getActiveScreenStations reads screen
 * reports from a TimelineModel: either per-MAC screen arrays taken from ip_list, or the flat ip
 * array. It writes them into the caller's items, which are indexed by screen id. It marks each
 * item active when it has an IP and a recent timestamp, then deactivates any item whose timestamp
 * is not the one recorded for its IP. filterActiveScreen separately builds a 10-slot array from
 * ip, resolving entries that share an IP by timestamp.
 */
package com.solmelin.f45powerandroid.helper;

import android.content.Context;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.TVStatusFragment;
import com.solmelin.f45powerandroid.model.TVStatusItem;
import com.solmelin.f45powerandroid.model.timeline.ScreenTimestampModel;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TVStatusChecker {
    
    /**
     * 900, which the comment equates to 15 minutes, so timestamps are treated as seconds.
     */
    private final Long activeTimeWindow = 900L; // 15 mins

    /**
     * Returns a list of TVStatusItem
     * This is based on master with TVs
     * 
     * @param timeline contains list of ip of master and TVs
     * 
     */
    public List<TVStatusItem> getActiveScreenStations(List<TVStatusItem> items, TimelineModel timeline, Context context) {
        // Screens after the first under one MAC are collected here. They are appended only after
        // the invalidation pass, so they are never checked against macTimeStamp.
        List<TVStatusItem> newItems = new ArrayList<>();
        
        ScreenTimestampModel[] ipModels = timeline.ip;
        
        // Maps each IP to one reference timestamp: the largest in the ip_list path, the smallest
        // in the fallback path where timestamps are ages. Either way, the freshest report per IP
        // wins.
        HashMap<String, Long> macTimeStamp = new HashMap<>();
        
        //Master and TV's IP list
        if (timeline.ip_list != null) {
            for (String macKey : timeline.ip_list.keySet()) {
                TimelineModel.IpListScreen[] screens = Utilities.getScreenData(macKey);
                
                if (screens == null)
                    continue;

                // Reset per MAC; only the first screen that maps to an existing item updates the
                // caller's item, because the flag is set after items.get succeeds.
                boolean firstScreen = false; 
                
                for (TimelineModel.IpListScreen screen : screens) {
                    if (screen.id == 4)
                        continue; // do not process broadcast
                    
                    // Id 0 goes to index 3, ids 1–3 to indexes 0–2, and ids 5 and up to 4 and up;
                    // for example, id 5 gives index 4. The items list must be ordered this way.
                    int index = screen.id == 0 ? 4 : screen.id;
                    index--;
                    
                    TVStatusItem item = null;
                    try {
                        // Ids past the end of items are skipped instead of failing.
                        item = items.get(index);
                    } catch (IndexOutOfBoundsException e) {
                        continue;
                    }
                    
                    if (!firstScreen) {
                        firstScreen = true;
                        item.timestamp = screen.timestamp;
                        item.ip = screen.ip;

                        // Any status other than these three values is stored as "none".
                        if (screen.authStatus.equals("authed") || screen.authStatus.equals("expiring") || screen.authStatus.equals("none"))
                            item.authStatus = screen.authStatus;
                        else
                            item.authStatus = "none";

                        // Active unless the IP is empty or the report is too old. For example,
                        // with currenttimestamp 10000, timestamp 9200 gives 800 and stays active,
                        // while 9000 gives 1000 > 900 and becomes inactive.
                        item.setActive(true);

                        if (item.ip.isEmpty())
                            item.setActive(false);
                        else if (Constants.TIMELINE_MODEL.currenttimestamp - item.timestamp > activeTimeWindow)
                            item.setActive(false);

                        if (macTimeStamp.containsKey(item.ip)) {
                            if (macTimeStamp.get(item.ip) < screen.timestamp)
                                macTimeStamp.put(item.ip, screen.timestamp);
                        } else {
                            macTimeStamp.put(item.ip, screen.timestamp);
                        }
                        items.set(index, item);
                    } else {
                        // create new item since its assumed on same MAC address/IP
                        TVStatusItem temp = new TVStatusItem(false, lookupScreenNameFromId(screen.id, context), "", screen.id);
                        temp.timestamp = screen.timestamp;
                        temp.ip = screen.ip;

                        if (screen.authStatus.equals("authed") || screen.authStatus.equals("expiring") || screen.authStatus.equals("none"))
                            temp.authStatus = screen.authStatus;
                        else
                            temp.authStatus = "none";

                        temp.setActive(true);

                        if (temp.ip.isEmpty())
                            temp.setActive(false);
                        else if (Constants.TIMELINE_MODEL.currenttimestamp - temp.timestamp > activeTimeWindow)
                            temp.setActive(false);

                        if (macTimeStamp.containsKey(temp.ip)) {
                            if (macTimeStamp.get(temp.ip) < screen.timestamp)
                                macTimeStamp.put(temp.ip, screen.timestamp);
                        } else {
                            macTimeStamp.put(temp.ip, screen.timestamp);
                        }
                        newItems.add(temp);
                    }
                }
            }
            
        } else {
            // Fallback path: here model.timestamp is used directly as an age, not as an absolute
            // time. Screen ids beyond the list size are skipped; a non-numeric screen_id throws.
            for (ScreenTimestampModel model : ipModels) {
                int screenID = Integer.parseInt(model.screen_id);
                
                if (screenID == 4)
                    continue; // do not process broadcast
                
                int index = screenID == 0 ? 4 : screenID;
                index--;
                
                TVStatusItem item;
                try {
                    item = items.get(index);
                } catch (IndexOutOfBoundsException e) {
                    continue;
                }

                if (model.screen_ip.isEmpty())
                    item.setActive(false);
                else {
                    // With ages, 120 stays active and 1000 becomes inactive.
                    if (model.timestamp > activeTimeWindow) 
                        item.setActive(false);
                    else 
                        item.setActive(true);
                }
                item.ip = model.screen_ip;
                item.timestamp = model.timestamp;

                if (macTimeStamp.containsKey(item.ip)) {
                    // Keeps the smallest age seen for this IP.
                    if (macTimeStamp.get(item.ip) > model.timestamp) {
                        macTimeStamp.put(item.ip, model.timestamp);

                    }
                } else {
                    macTimeStamp.put(item.ip, model.timestamp);
                }
                items.set(index, item);
            }
        }
        
        /* this part will invalidate(set inactive) all TV's whose timestamp differs from the one
         * recorded for their IP */
        for (TVStatusItem item : items) {
            // Items untouched in this call are checked too, using the ip and timestamp they
            // already hold. Example: two items on one IP with timestamps 9000 and 9500 in the
            // ip_list path give reference 9500, so the 9000 item goes inactive.
            if (macTimeStamp.containsKey(item.ip)) {
                if (!item.timestamp.equals(macTimeStamp.get(item.ip))) {
                    item.setActive(false);
                }
            }
        }
        
        // Append new items
        items.addAll(newItems);
        
        // The caller's list, changed in place, with the new items on the end.
        return items;
    }

    /**
     * Lookup the screen name from screen id
     */
    private String lookupScreenNameFromId(int id, Context context) {
        
        // Each entry is split on a literal pipe into a name and a numeric id. The first entry
        // whose id matches wins. An id of 0 falls back to "Master TV" only when no entry lists 0.
        String[] tvIds = context.getResources().getStringArray(R.array.screenlistStatus);
        
        for (String tvId : tvIds) {
            String[] info = tvId.split("[|]");
            
            String name = info[0];
            int j = Integer.parseInt(info[1]);
            
            if (id == j)
                return name;
        }
        
        if (id == 0)
            return "Master TV";

        return "Unknown TV";
    }

    public ScreenTimestampModel[] filterActiveScreen(TimelineModel timelineModel) {
        // Reads ip[0] to ip[9], so the timeline must hold at least 10 entries. Slots left unset
        // stay null.
        ScreenTimestampModel[] filteredModels = new ScreenTimestampModel[10];
        // Not reset between values of i: it counts down from 9, wraps from 0 back to 9, and
        // carries across the outer loop, so each i is paired with a different run of positions,
        // sometimes including i itself.
        int positionToCompare = 9;
        for (int i = 1; i < 10; i++) {
            for (int j = 1; j < 10; j++) {
                Log.d(TVStatusFragment.class.getSimpleName(), "IP :\nPosition " + i + " :" + timelineModel.ip[i].screen_ip + "\nEnd Index Position " + positionToCompare +" :" + timelineModel.ip[positionToCompare].screen_ip);
                if (timelineModel.ip[i].screen_ip.isEmpty()) {
                    Log.d(TVStatusChecker.class.getSimpleName(), "IP EMPTY ");
                } else {
                    Log.d(TVStatusChecker.class.getSimpleName(), "IP NOT EMPTY POSITION" + ' ' + i +" / " + positionToCompare);
                    // On the first IP match, the entry with the later timestamp is stored in its
                    // own slot, with entry i winning a tie. The inner loop then stops for this i.
                    if (timelineModel.ip[i].screen_ip.equalsIgnoreCase(timelineModel.ip[positionToCompare].screen_ip)) {
                        Log.d(TVStatusChecker.class.getSimpleName(), "IP ARE EQUALS");
                        Log.d(TVStatusChecker.class.getSimpleName(), "IP TIMESTAMP:\nPOSITION: " + i + " : " + timelineModel.ip[i].timestamp + "\nEND INDEX POSITION " + positionToCompare + " : " + timelineModel.ip[positionToCompare].timestamp);
                        if (timelineModel.ip[i].timestamp > timelineModel.ip[positionToCompare].timestamp) {
                            Log.d(TVStatusChecker.class.getSimpleName(), "IP Greater than!");
                            filteredModels[i] = timelineModel.ip[i];
                            break;
                        } else if (timelineModel.ip[i].timestamp < timelineModel.ip[positionToCompare].timestamp) {
                            Log.d(TVStatusChecker.class.getSimpleName(), "IP Less than!");
                            filteredModels[positionToCompare] = timelineModel.ip[positionToCompare];
                            break;
                        } else if (timelineModel.ip[i].timestamp == timelineModel.ip[positionToCompare].timestamp) {
                            Log.d(TVStatusChecker.class.getSimpleName(), "IP TIMESTAMP THE SAME!");
                            filteredModels[i] = timelineModel.ip[i];
                            break;
                        }
                    } else {
                        Log.d(TVStatusChecker.class.getSimpleName(), "IP NOT EQUALS");
                        Log.d(TVStatusChecker.class.getSimpleName(), "IP NOT EQUALS, putting same value in same index");
                        filteredModels[i] = timelineModel.ip[i];
                    }

                }
                if (positionToCompare == 0) {
                    positionToCompare = 9;
                } else {
                    positionToCompare--;
                }
            }
        }

        Log.d(TVStatusChecker.class.getSimpleName(), "FILTERED : "  + Arrays.toString( filteredModels));

        return filteredModels;
    }


}
