/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

public class AdStub {
}
