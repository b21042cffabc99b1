/*
 * Checks with Robolectric's AudioRecord shadow how FetchMicrophoneAudio sets up and reads the
 * recorder. One test reads the private recorder back to see that each settings name picks its
 * audio source and that a positive rate passes through. The other feeds short non-blocking reads
 * of a pure tone and checks that they add up into one block whose spectrum has a single line.
 */
package com.dalsalix.visualsounds3d;

import static org.junit.Assert.assertEquals;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FetchMicrophoneAudioTest {

    @After
    public void clearSource() {
        // The source is set through a static call, so it is cleared after each test to keep one
        // test's fake reads out of the next.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void eachSettingsSourceNameRecordsFromItsSource() {
        String[] names = {"Default Microphone", "Microphone", "Camcorder", "Voice Recognition"};
        int[] sources = {MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_RECOGNITION};
        for (int i = 0; i < names.length; i++) {
            // The recorder is private, so reflection reads it; Default Microphone matches no name
            // and falls to the DEFAULT source.
            AudioRecord record = ReflectionHelpers.getField(new FetchMicrophoneAudio(names[i], 16000), "audioRecord");
            assertEquals(names[i], sources[i], record.getAudioSource());
            assertEquals(16000, record.getSampleRate());
        }
    }

    @Test
    public void shortReadsAddUpToTheNewestBlock() {
        // Nothing at first, then 100 samples a read of a tone at spectrum line 40
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample;
            private boolean first = true;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                if (first) {
                    first = false;
                    // The first read returns nothing, so start keeps the empty spectrum checked
                    // just below.
                    return 0;
                }
                for (int i = 0; i < 100; i++, sample++) {
                    audioData[offsetInShorts + i] = (short) (1000 * Math.sin(2 * Math.PI * 40 * sample / 512));
                }
                return 100;
            }
        });
        FetchMicrophoneAudio microphone = new FetchMicrophoneAudio(null, 8000);
        microphone.start();
        assertEquals(0, microphone.getFormattedData().length);

        // Six reads of 100 give 600 samples, so the shift-and-append in start leaves the block
        // holding samples 88 to 599, one unbroken stretch of the tone.
        for (int read = 0; read < 6; read++) microphone.start();
        int[] spectrum = microphone.getFormattedData();
        assertEquals(256, spectrum.length);
        for (int line = 0; line < spectrum.length; line++) {
            if (line != 40) assertEquals("line " + line, 0, spectrum[line], 5);
        }
        assertEquals(1000, spectrum[40], 10);
    }
}
