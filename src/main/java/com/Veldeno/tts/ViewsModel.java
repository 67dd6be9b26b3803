/*
 * Supplies fixed view settings: the range and default of a seek bar, looked up by its view id, and
 * the synthesis language names mapped to their codes.
 */
package com.Veldeno.tts;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewsModel {
	
	Helper helper = new Helper();
	
	public Map<String, Double> seekBar(String viewId){		
		// Each row pairs a type number with the view ids of that type, and helper.getType is given
		// this table to find the type of viewId.
		Object[][][] types
	      = {{{0},{"pitchSeekBar","speedSeekBar"}}
	        ,{{1},{"loudnessSeekBar","warpingSeekBar"}}};
		
		Map<String, Double> viewParams = null;	
		
		//uses helper method to get the type that belongs the parameter viewId
		Integer type = helper.getType(viewId, types);
			
		// Pitch and speed range from 0.25 to 4.0 with default 1.0; loudness and warping range from
		// -1.0 to 1.0 with default 0.0. Any other type returns null.
		if(type == 0){
			viewParams = new LinkedHashMap<String, Double>();
			viewParams.put("minValue", 0.25);
			viewParams.put("maxValue", 4.0);
			viewParams.put("defaultValue", 1.0);		
		}
		else if(type == 1){
			viewParams = new LinkedHashMap<String, Double>();
			viewParams.put("minValue", -1.0);
			viewParams.put("maxValue", 1.0);
			viewParams.put("defaultValue", 0.0);	
		}
		return viewParams;	
	}
	
	public Map<String, String> synthesizationLanguages(){
		
		// LinkedHashMap keeps insertion order, so callers that iterate get the languages in the
		// order listed.
		Map<String, String> synthesizationLanguages = new LinkedHashMap<String, String>();
		
		synthesizationLanguages.put("Spanish", "es");
		synthesizationLanguages.put("Basque", "eu");
	    synthesizationLanguages.put("English", "en");
	    synthesizationLanguages.put("Chinese", "zh");
	    synthesizationLanguages.put("Slovak", "sk");
	    synthesizationLanguages.put("Catalan", "ca");
		
		return synthesizationLanguages;
	}
}
