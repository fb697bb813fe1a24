package com.syrarex.kidproject.util;

import android.util.Log;

import com.syrarex.kidproject.bean.MccMncBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the MCC/MNC table JSON into per-country maps keyed by country name, in the order the
 * countries appear in the array.
 */
public class JsonUtils {
    public static final String INTERNATIONALCODE = "InternationalCode";
    public static final String MNC = "mnc";
    /**
     * 将mccmnc表的json字符串解析出读取的内容
     *
     * @return MccMncBean（存放了表信息数据结构）
     */
    public static MccMncBean parseMccMncJson(String mccmnc) {
        MccMncBean mccMncBean = null;
        String country = null;
        // These carry over between array elements, so an element missing its country, mcc or
        // InternationalCode key reuses the previous element's value; -1 only survives if no
        // earlier element had it.
        int mcc = -1, code = -1;
        LinkedHashMap<String, String> countryCodeMap = new LinkedHashMap<>();
        LinkedHashMap<String, String> countryInterCodeMap = new LinkedHashMap<>();
        LinkedHashMap<String, String> operatorMap = new LinkedHashMap<>();
        LinkedHashMap<String, HashMap<String, String>> countryAndOperatorMap = new LinkedHashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(mccmnc);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Every key other than InternationalCode and mnc is taken as the country name with
                // its MCC as the value; with several such keys the last one iterated wins.
                Iterator itr = obj.keys();
                while (itr.hasNext()) {
                    String key = itr.next().toString();
                    if (key.equals(INTERNATIONALCODE)) {
                        code = obj.getInt(INTERNATIONALCODE);
                    } else if (key.equals(MNC)) {
                        JSONObject mnc = obj.getJSONObject(MNC);
                        Iterator mncItr = mnc.keys();
                        while (mncItr.hasNext()) {
                            String mncStr = mncItr.next().toString();
                            JSONArray j2 = mnc.getJSONArray(mncStr);
                            // Only the first number in each mnc entry's array is kept, stored as a
                            // string under the MNC key.
                            int opeCode = j2.getInt(0);
                            operatorMap.put(mncStr, opeCode + "");
                        }
                    } else {
                        country = key;
                        mcc = obj.getInt(key);
                    }
                }
                Log.e("", "operatorMap:" + operatorMap.toString());
                // The operator map is copied and then cleared so that one reused map can gather
                // each country's operators without the entries leaking into the next country.
                HashMap<String, String> operatorMap_cp = new HashMap<>();
                operatorMap_cp.putAll(operatorMap);
                operatorMap.clear();
                // A repeated country name overwrites the earlier entry but keeps its original
                // position in the LinkedHashMap.
                countryAndOperatorMap.put(country, operatorMap_cp);
                countryCodeMap.put(country, mcc + "");
                countryInterCodeMap.put(country, code + "");
            }
            Log.e("", "countryAndOperatorMap:" + countryAndOperatorMap.toString() + "\ncountryCodeMap:" + countryCodeMap.toString() + "\ninternationalCodeMap:" + countryInterCodeMap.toString());
            mccMncBean = new MccMncBean(countryCodeMap, countryInterCodeMap, countryAndOperatorMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null when the JSON is malformed or a value has the wrong type; nothing is partly
        // returned.
        return mccMncBean;
    }

}
