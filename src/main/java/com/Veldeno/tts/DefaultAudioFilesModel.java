/*
 * Supplies a fixed list of built-in phrases: seven phrase keys (Yes, No, Do not Know, Ok, Wait,
 * What, Why) for each of the language codes es, eu, en, zh, sk and ca, 42 rows in all. The array
 * is built anew on each call to getDefaultAudioFiles, so a caller that changes the returned rows
 * does not affect later calls.
 */
package com.Veldeno.tts;

/**
 * Holds no state, so any instance returns the same content.
 */
public class DefaultAudioFilesModel {
	
	/**
	 * Each row has five String cells in a fixed order. They are a name made of the phrase key, an
	 * underscore and the language code, the audio format, the language code, the phrase text, and
	 * a directory path written without a leading slash. For example, the Basque yes row has name
	 * Yes_eu, format mp3 and language eu.
	 */
	public Object[][] getDefaultAudioFiles(){
		// Rows are grouped by language in the order es, eu, en, zh, sk, ca, and each group keeps
		// the same phrase order. A row's index is therefore 7 × language position + phrase
		// position; Why_zh, for instance, sits at 7 × 3 + 6 = 27. Non-ASCII phrase text is written
		// as Java Unicode escapes.
		Object defaultAudioFiles[][] = {
				{"Yes_es","mp3","es", "S\u00ed","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"No_es","mp3","es", "No","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Do not Know_es","mp3","es", "No lo s\u00E9","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Ok_es","mp3","es", "\u00A1Vale!","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Wait_es","mp3","es", "\u00A1Un momento por favor!","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"What_es","mp3","es", "\u00BFQu\u00E9?","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Why_es","mp3","es", "\u00BFPor qu\u00E9?","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Yes_eu","mp3","eu", "Bai","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"No_eu","mp3","eu", "Ez","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Do not Know_eu","mp3","eu", "Ez dakit","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Ok_eu","mp3","eu", "Ondo dago","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Wait_eu","mp3","eu", "Itxaron pizka bat mesedez!","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"What_eu","mp3","eu", "Zer?","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Why_eu","mp3","eu", "Zergatik?","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Yes_en","mp3","en", "Yes","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"No_en","mp3","en", "No","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Do not Know_en","mp3","en", "I don't know","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Ok_en","mp3","en", "Ok!","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Wait_en","mp3","en", "Wait a moment please!","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"What_en","mp3","en", "What","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Why_en","mp3","en", "Why","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Yes_zh","mp3","zh", "\u662F","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"No_zh","mp3","zh", "\u5426\u5B9A","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Do not Know_zh","mp3","zh", "\u6211\u4E0D\u77E5\u9053","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Ok_zh","mp3","zh", "\u884C","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Wait_zh","mp3","zh", "\u7A0D\u7B49\u7247\u523B\u8ACB","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"What_zh","mp3","zh", "\u4EC0\u9EBC","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Why_zh","mp3","zh", "\u4e3a\u4ec0\u4e48","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Yes_sk","mp3","sk", "\u00E1no","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"No_sk","mp3","sk", "nie","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Do not Know_sk","mp3","sk", "Neviem","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Ok_sk","mp3","sk", "Ok","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Wait_sk","mp3","sk", "Po\u010Dkajte chv\u00ED\u013Eku, pros\u00EDm","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"What_sk","mp3","sk", "\u010Co je?","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Why_sk","mp3","sk", "Pre\u010Do?","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Yes_ca","mp3","ca", "S\u00ed","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"No_ca","mp3","ca", "No","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Do not Know_ca","mp3","ca", "No ho s\u00E9","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Ok_ca","mp3","ca", "Val!","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Wait_ca","mp3","ca", "Un moment si us plau!","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"What_ca","mp3","ca", "Qu\u00E8?","data/data/com.Veldeno.tts/defaultAudioFiles"},
				{"Why_ca","mp3","ca", "Per qu\u00E8?","data/data/com.Veldeno.tts/defaultAudioFiles"}
				};
		
		// Cells are typed as Object, so readers must cast each one to String to use it.
		return defaultAudioFiles;
	}
}
