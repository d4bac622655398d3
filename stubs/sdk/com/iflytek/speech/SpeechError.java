// Stand-in for the cloud speech SDK's SpeechError; the stand-ins never fail, so it is always null.
package com.iflytek.speech;

public class SpeechError {
}
