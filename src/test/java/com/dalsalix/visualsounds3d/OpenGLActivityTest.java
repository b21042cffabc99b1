/*
 * Starts OpenGLActivity under Robolectric with the Intent extras MainActivity's Start sends, then
 * calls the renderer's surface and frame callbacks by hand with a GL10 from RecordingGL, which
 * logs each call's name and arguments. The tests check three things: the index count a shape
 * draws, which vertex moves and brightens for energy in one band, and how taps and a pinch change
 * rotation, button drawing and scale. A further test follows the microphone through pause, stop
 * and restart. Private fields are read by name through ReflectionHelpers, so renaming them in the
 * app breaks these tests.
 */
package com.dalsalix.visualsounds3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OpenGLActivityTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own recorder; its lists keep
     * growing across frames until clear is called.
     */
    private final RecordingGL recorder = new RecordingGL();
    /**
     * Kept so a test can drive the activity's lifecycle later and read the activity's fields.
     */
    private ActivityController<OpenGLActivity> controller;

    @After
    public void clearSource() {
        // The AudioRecord source set through ShadowAudioRecord is static, so without this the tone
        // of one test would feed the microphone in the next.
        ShadowAudioRecord.clearSource();
    }

    /** OpenGLActivity as MainActivity's Start opens it, its surface made and shown. */
    private OpenGLActivity.MyOpenGLRenderer start(int selector, boolean useMicrophone) {
        Intent intent = new Intent().putExtra("Selector", selector).putExtra("Microphone", useMicrophone)
                .putExtra("Microphone_Name", "Default Microphone").putExtra("Audio_Sample_rate", 44100).putExtra("Audio_Level", 70);
        // setup() takes the activity through create, start and resume, so the shape and its audio
        // input exist before the renderer is read.
        controller = Robolectric.buildActivity(OpenGLActivity.class, intent).setup();
        // No GL thread runs here, so the surface callbacks are called directly with the recording
        // GL and no EGLConfig.
        OpenGLActivity.MyOpenGLRenderer renderer = ReflectionHelpers.getField(controller.get(), "glRenderer");
        renderer.onSurfaceCreated(recorder.gl, null);
        renderer.onSurfaceChanged(recorder.gl, 1080, 1920);
        return renderer;
    }

    private static AudioRecord microphone(Object shape) {
        // Goes from the shape's fetchMicrophoneAudio object to the AudioRecord it holds.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(shape, "fetchMicrophoneAudio"), "audioRecord");
    }

    /** How far each vertex of moved lies from its base in coords. */
    private static float[] offsets(float[] coords, float[] moved) {
        // One sum per vertex, over its three floats, so coords must hold whole vertices. For
        // example, coords {0,0,0, 1,1,1} and moved {0,0.5,0, 1,1,2} give {0.5, 1}.
        float[] offsets = new float[coords.length / 3];
        for (int i = 0; i < coords.length; i++) offsets[i / 3] += Math.abs(moved[i] - coords[i]);
        return offsets;
    }

    private static void assertLargest(int vertex, float[] offsets) {
        for (int v = 0; v < offsets.length; v++) {
            // The chosen vertex must exceed every other by more than ten times: 5 against 0.4
            // passes, 5 against 0.6 fails. If nothing moved, 0 > 0 fails too.
            if (v != vertex) assertTrue("vertex " + v + " follows as much as " + vertex, offsets[vertex] > 10 * offsets[v]);
        }
    }

    @Test
    public void eachShapeDrawsItsTriangles() {
        Class<?>[] shapes = {Cube.class, Diamond.class, Octahedron.class, DodecahedronJ.class, IcosahedronJ.class};
        // Three indices per triangle: 12 triangles for the first three shapes, 36 for
        // DodecahedronJ and 20 for IcosahedronJ.
        int[] indices = {36, 36, 36, 108, 60};
        for (int selector = 0; selector < 5; selector++) {
            OpenGLActivity.MyOpenGLRenderer renderer = start(selector, true);
            assertEquals(shapes[selector], renderer.getGlShape().getClass());
            // Clearing drops the calls made while the surface was set up, so indexOf finds this
            // frame's draw.
            recorder.clear();
            renderer.onDrawFrame(recorder.gl);
            int draw = recorder.names.indexOf("glDrawElements");
            // The second argument of glDrawElements is the index count. If there was no draw,
            // indexOf gives -1 and the get fails.
            assertEquals(indices[selector], recorder.arguments.get(draw)[1]);
        }
    }

    @Test
    public void microphoneEnergyInOneBandMovesThatBandsVertex() {
        // A tone at spectrum line 100 of 256: the third band, which Diamond's vertex 2 follows
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The counter outlives each read, so the sine keeps its phase from one buffer to the
            // next.
            private int sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    // The period is 512 / 100 = 5.12 samples, so any 512 samples hold exactly 100
                    // cycles; the amplitude is 3000 of the short range's 32767.
                    audioData[offsetInShorts + i] = (short) (3000 * Math.sin(2 * Math.PI * 100 * sample / 512));
                }
                // Reports every requested short as read, so no read comes up short.
                return sizeInShorts;
            }
        });
        OpenGLActivity.MyOpenGLRenderer renderer = start(1, true);
        // One frame is all the assertions below rely on to have read the tone and moved the shape.
        renderer.onDrawFrame(recorder.gl);

        Object diamond = renderer.getGlShape();
        // Compares the shape's moved positions with the static base coordinates.
        assertLargest(2, offsets(Diamond.diamondCoords, ReflectionHelpers.getField(diamond, "movingCoords")));
        float[] colors = ReflectionHelpers.getField(diamond, "colors");
        float[] brightness = new float[colors.length / 4];
        // Adds the red, green and blue of each four-float colour and skips alpha: {0.2, 0.3, 0.5,
        // 1} gives 1.0.
        for (int i = 0; i < colors.length; i++) if (i % 4 != 3) brightness[i / 4] += colors[i];
        assertLargest(2, brightness);
    }

    @Test
    public void playerEnergyInOneBandMovesThatBandsVertexOnly() {
        // Microphone off, so the shape reads the player through a Visualizer instead of an
        // AudioRecord.
        OpenGLActivity.MyOpenGLRenderer renderer = start(2, false);
        Visualizer visualizer = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer.getGlShape(), "fetchAudio"), "visualizer");
        // The player's six bands lie in the first half of the capture; entries 128..169 are the fourth
        ShadowVisualizer visualizerShadow = shadowOf(visualizer);
        visualizerShadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Sets 42 entries, 128 through 169, to 100; the other entries keep whatever the
                // array held.
                for (int i = 128; i < 170; i++) fft[i] = 100;
                // Reporting SUCCESS makes the capture count as a valid read.
                return Visualizer.SUCCESS;
            }
        });
        renderer.onDrawFrame(recorder.gl);

        // Octahedron's vertex 4 follows the fourth band; vertex 6 the sixth, not the fourth
        assertLargest(4, offsets(Octahedron.octahedronCoords, Octahedron.octahedronMovingCoords));
    }

    @Test
    public void tapsTurnTheAxisAndShowTheButtonsFor120Frames() {
        OpenGLActivity.MyOpenGLRenderer renderer = start(1, true);
        View surface = ReflectionHelpers.getField(controller.get(), "glSurfaceView");
        // The angle before the tap, the baseline for the expected change.
        float yAxis = ReflectionHelpers.getField(renderer, "yRotationAngle");
        long now = SystemClock.uptimeMillis();
        // The zone at the right edge, half way down
        surface.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, surface.getWidth() - 1, surface.getHeight() / 2f, 0));
        // Runs anything the touch handling posted to the main looper before the angle is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A tap in the right-edge zone lowers the y rotation by 0.1.
        assertEquals(yAxis - 0.1f, (float) ReflectionHelpers.getField(renderer, "yRotationAngle"), 1e-6);

        // The buttons must be drawn on each of the 121 frames after the tap: six glDrawArrays
        // calls per frame.
        for (int frame = 0; frame < 121; frame++) {
            recorder.clear();
            renderer.onDrawFrame(recorder.gl);
            assertEquals(6, recorder.count("glDrawArrays"));
            // Each push must be matched by a pop, or the matrix stack would grow from frame to
            // frame.
            assertEquals(recorder.count("glPushMatrix"), recorder.count("glPopMatrix"));
        }
        recorder.clear();
        renderer.onDrawFrame(recorder.gl);
        // The next frame draws no buttons.
        assertEquals(0, recorder.count("glDrawArrays"));
    }

    @Test
    public void pinchScalesTheShapeUpToThreeTimes() {
        OpenGLActivity.MyOpenGLRenderer renderer = start(4, true);
        View surface = ReflectionHelpers.getField(controller.get(), "glSurfaceView");
        long now = SystemClock.uptimeMillis();
        // With span 0 the lone finger sits at x = 500.
        surface.onTouchEvent(twoFingers(now, MotionEvent.ACTION_DOWN, 1, 0));
        // The second finger, pointer index 1, goes down; span 200 puts the two fingers at 400 and
        // 600.
        surface.onTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        surface.onTouchEvent(twoFingers(now + 10, MotionEvent.ACTION_MOVE, 2, 400));
        // A span of 2000 is ten times the starting 200, so the assertion below expects the scale
        // to stop at 3.
        surface.onTouchEvent(twoFingers(now + 20, MotionEvent.ACTION_MOVE, 2, 2000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3.0f, (float) ReflectionHelpers.getField(renderer, "scale"), 1e-6);
    }

    /** Fingers spread apart on a horizontal line around x = 500. */
    private static MotionEvent twoFingers(long time, int action, int fingers, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // With two fingers, the first sits at 500 - span/2 and the second at 500 + span/2:
            // span 400 gives 300 and 700.
            coords[i].x = 500 + (i == 0 ? -span : span) / 2;
            coords[i].y = 500;
        }
        // Meta state, button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1.
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pauseKeepsTheMicrophoneStopReleasesItAndRestartRecordsAgain() {
        OpenGLActivity.MyOpenGLRenderer renderer = start(1, true);
        AudioRecord first = microphone(renderer.getGlShape());
        // setup() alone has started the recording.
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, first.getRecordingState());
        // Partly covered, e.g. by a dialog, and back
        controller.pause().resume();
        // Pause and resume without stop keep the same AudioRecord recording.
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, first.getRecordingState());

        controller.pause().stop();
        // Stop has released the AudioRecord, which leaves its state uninitialized.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
        controller.restart().resume();
        // The same renderer is read again; its shape must now hold a new AudioRecord.
        AudioRecord again = microphone(renderer.getGlShape());
        assertNotEquals(first, again);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, again.getRecordingState());
    }

    @Test
    public void quickCubeRecordsWithNoSourceNameAndNoRate() {
        // Only Selector is set: no Microphone, microphone name, sample rate or level.
        Intent quickCube = new Intent().putExtra("Selector", 0);
        Object cube = ReflectionHelpers.<OpenGLActivity.MyOpenGLRenderer>getField(
                Robolectric.buildActivity(OpenGLActivity.class, quickCube).setup().get(), "glRenderer").getGlShape();

        AudioRecord microphone = microphone(cube);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, microphone.getRecordingState());
        // With no rate extra the microphone records at 44100 Hz.
        assertEquals(44100, microphone.getSampleRate());
    }
}
