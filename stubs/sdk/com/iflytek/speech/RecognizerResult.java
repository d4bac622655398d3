// Stand-in for the cloud speech SDK's RecognizerResult: one recognised phrase.
package com.iflytek.speech;

public class RecognizerResult {
	public String text;
}
