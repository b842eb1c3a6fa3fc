/*
 * Holds the single text-to-speech engine that the caller-announcing service shares.
 */
package com.ixtaro.callsmsannouncer;

import android.speech.tts.TextToSpeech;

public class Abc_MyTTS {
	
	static TextToSpeech myTts;
}
