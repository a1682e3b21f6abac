/*
 * Maps a string key to a background mipmap resource, filled once by the static block when the
 * class loads. Several keys share one image, and the key "unknown" maps to bg_plan, the same image
 * as "11170946".
 */
package com.lorsanex.xana.model.fakeData;

import com.lorsanex.xana.R;

import java.util.HashMap;
import java.util.Map;

public class TopNewsBackUtils {

    public static final Map<String,Integer> BGTYPEMAP = new HashMap<>();

    static {
            BGTYPEMAP.put("unknown",R.mipmap.bg_plan);
            BGTYPEMAP.put("11170942",R.mipmap.bg_millenniumplan);
            BGTYPEMAP.put("11170944",R.mipmap.bg_news);
            BGTYPEMAP.put("11170945",R.mipmap.bg_service);
            BGTYPEMAP.put("11170943",R.mipmap.bg_beautiy);
            BGTYPEMAP.put("11170946",R.mipmap.bg_plan);
            BGTYPEMAP.put("11171212",R.mipmap.bg_history);
            BGTYPEMAP.put("11171211",R.mipmap.bg_history);
    }
}
