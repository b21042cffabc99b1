/*
 * Shows one of five solids full screen with GL10 calls, turns it each frame, and lets taps steer
 * the spin axis and pinches set its size. onCreate reads the shape choice and audio settings from
 * the launching Intent, then builds the renderer, which creates the shape object and the message
 * handler, and sets it on a custom GLSurfaceView. Taps become empty messages and pinches become
 * scale messages to that handler, which edits the renderer's axis, scale and button flag;
 * onDrawFrame reads those fields every frame. onStop and onRestart release and restart the shape's
 * audio recording, casting the shape by the same selector value.
 */
package com.dalsalix.visualsounds3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLActivity extends Activity {

    private static final String TAG = "OpenGLActivity Class";

    /**
     * Message codes sent by the surface view to rendererMessageHandler. The X codes adjust
     * yRotationAngle and the Y codes adjust xRotationAngle, each in steps of 0.1 clamped to [-1,
     * 1].
     */
    private static final int MSG_ROTATION_X = 1;
    private static final int MSG_ROTATION_Y = 2;
    private static final int MSG_ROTATION_Z = 3;
    private static final int MSG_ROTATION_X_BACK = 4;
    private static final int MSG_ROTATION_Y_BACK = 5;
    private static final int MSG_ROTATION_Z_BACK = 6;

    /**
     * Carries a float under the MSG_SCALE key in the message's Bundle.
     */
    private static final int MSG_SET_SCALE = 7;
    private static final int MSG_STOP_ROTATION = 256;
    private static final int MSG_START_ROTATION = 257;

    private static final int MSG_SHOW_BUTTONS = 8; // Shows informational buttons for rotation

    private static final String MSG_SCALE = "SetScale";
    private static final String MSG_ROTATION_X_ANGLE = "X_Angle";
    private static final String MSG_ROTATION_Y_ANGLE = "Y_Angle";

    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 150;

    /**
     * Intent extra keys read in onCreate; the defaults there are shape 0, microphone on, sample
     * rate 0 and level 70.
     */
    private static final String SELECTOR = "Selector";
    private static final String USE_MICROPHONE = "Microphone";
    private static final String AUDIO_SOURCE_NAME = "Microphone_Name";
    private static final String AUDIO_SAMPLE_RATE = "Audio_Sample_rate";
    private static final String AUDIO_LEVEL = "Audio_Level";

    // Request code for the RECORD_AUDIO permission
    private static final int REQUEST_RECORD_AUDIO_PERMISSION_RESULT = 123;

    /**
     * Created in onCreate and never replaced, so onStop and onRestart always see the shape built
     * for the current selector.
     */
    private MyOpenGLRenderer glRenderer;
    private MyInternalGLSurfaceView glSurfaceView;

    private Handler rendererMessageHandler = null; // The worker/messager to communicate with
    // renderer.

    private int selector;
    /**
     * Written both by onSurfaceChanged on the GL thread and by sendMessage on the UI thread.
     */
    private int screenWidth;
    private int screenHeight;

    private boolean useMicrophoneSound = true;
    private String audioSourceName;
    private int audioSampleRate;

    private int audioLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before the renderer is built, because its constructor uses
        // selector and the audio fields to create the shape.
        Intent intent = getIntent();

        // Retrieve the selected shape
        selector = intent.getIntExtra(SELECTOR, 0);
        useMicrophoneSound = intent.getBooleanExtra(USE_MICROPHONE, true);
        audioSourceName = intent.getStringExtra(AUDIO_SOURCE_NAME);
        audioSampleRate = intent.getIntExtra(AUDIO_SAMPLE_RATE, 0);
        audioLevel = intent.getIntExtra(AUDIO_LEVEL, 70);

        Log.i(TAG, "  audioSourceName:  " + audioSourceName + " audioSampleRate: " + audioSampleRate + " audioLevel: " + audioLevel);

        // The view is created before the renderer, but its touch code needs
        // rendererMessageHandler, which only the renderer's constructor assigns.
        glSurfaceView = new MyInternalGLSurfaceView(this);
        glRenderer = new MyOpenGLRenderer();
        glSurfaceView.setVerticalFadingEdgeEnabled(true);
        // setRenderer starts the GL thread, which then calls onSurfaceCreated, onSurfaceChanged
        // and onDrawFrame on glRenderer.
        glSurfaceView.setRenderer(glRenderer); // Set up the renderer

        // Set up and make the openGL window/full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature above has to run before this call, since Android does not accept
        // window features once content is set.
        setContentView(glSurfaceView);

        Log.i(TAG, "Open GL Activity onCreate");
    } // protected void onCreate(Bundle savedInstanceState)

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "Open GL Activity onStart");
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "Open GL Activity onPause");

        // Pauses the GL thread so no frames are drawn while the activity is not in the foreground;
        // onResume restarts it.
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        } // if (glSurfaceView != null)
        super.onPause();
    } // protected void onPause()

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "Open GL Activity onStop");

        // Audio is released when the screen is hidden and started again in onRestart. A pause
        // alone, e.g. under a dialog, keeps it.
        switch (selector) {
            // Each case must match the class built for the same selector value in the
            // MyOpenGLRenderer constructor, or the cast throws ClassCastException.
            case 0:
                ((Cube) glRenderer.getGlShape()).releaseRecordAudio();
                break;
            case 1:
                ((Diamond) glRenderer.getGlShape()).releaseRecordAudio();
                break;
            case 2:
                ((Octahedron) glRenderer.getGlShape()).releaseRecordAudio();
                break;
            case 3:
                ((DodecahedronJ) glRenderer.getGlShape()).releaseRecordAudio();
                break;
            case 4:
                ((IcosahedronJ) glRenderer.getGlShape()).releaseRecordAudio();
                break;
        } // switch (selector)
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Open GL Activity onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "Open GL Activity onRestart");

        // Same selector-to-class mapping as onStop; this runs only after a stop, so it restarts
        // what onStop released.
        switch (selector) {
            case 0:
                ((Cube) glRenderer.getGlShape()).startRecordAudio();
                break;
            case 1:
                ((Diamond) glRenderer.getGlShape()).startRecordAudio();
                break;
            case 2:
                ((Octahedron) glRenderer.getGlShape()).startRecordAudio();
                break;
            case 3:
                ((DodecahedronJ) glRenderer.getGlShape()).startRecordAudio();
                break;
            case 4:
                ((IcosahedronJ) glRenderer.getGlShape()).startRecordAudio();
                break;
        } // switch (selector)
    } // protected void onRestart()

    @Override
    protected void onResume() {
        super.onResume();
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        } // if (glSurfaceView != null)

        Log.i(TAG, "Open GL Activity onResume");
    } // protected void onResume()

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.open_gles20, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here with no action taken; other items fall through to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        } // if (id == R.id.action_settings)

        return super.onOptionsItemSelected(item);
    } // public boolean onOptionsItemSelected(MenuItem item)

    /**
     * Renderer callbacks run on the GL thread. The fields below are also changed by
     * rendererMessageHandler; those that onDrawFrame reads are volatile.
     */
    public class MyOpenGLRenderer implements GLSurfaceView.Renderer {
        /**
         * Degrees passed to glRotatef; it only decreases, by spin, each frame.
         */
        private float rotationAngle;
        private boolean stopRotation = false;
        private float spin = -1.0f;

        /**
         * Raw pinch value in [0.1, 3.0]; onDrawFrame multiplies it by a per-shape factor.
         */
        private volatile float scale = 1.0f;
        private boolean show_buttons = true;

        // Some initial rotation in the object
        private volatile float xRotationAngle = 0.3f;
        private volatile float yRotationAngle = -0.3f;
        private volatile float zRotationAngle = 0.1f;

        // GL Textured buttons for rotation
        private GLTextureButton glTexButton = new GLTextureButton();
        /**
         * Set by MSG_SHOW_BUTTONS and cleared by onDrawFrame after the arrows have been shown for
         * a run of frames; drawButtonsCounter counts those frames.
         */
        private volatile boolean drawButtonsFlag;
        private int drawButtonsCounter;

        /**
         * Held as Object, so every use tests or casts it to one of the five shape classes.
         */
        private Object glShape;

        /**
         * Runs on the UI thread inside onCreate, so the handler created here is bound to the main
         * looper and its messages are handled on the UI thread.
         */
        public MyOpenGLRenderer() {
            glTexButton.loadBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_128));
            drawButtonsFlag = false;
            drawButtonsCounter = 0;

            switch (selector) {
                case 0:
                    glShape = new Cube(useMicrophoneSound, audioSourceName, audioSampleRate, audioLevel);
                    break;
                case 1:
                    glShape = new Diamond(useMicrophoneSound, audioSourceName, audioSampleRate, audioLevel);
                    break;
                case 2:
                    glShape = new Octahedron(useMicrophoneSound, audioSourceName, audioSampleRate, audioLevel);
                    break;
                case 3:
                    glShape = new DodecahedronJ(useMicrophoneSound, audioSourceName, audioSampleRate, audioLevel);
                    break;
                case 4:
                    glShape = new IcosahedronJ(useMicrophoneSound, audioSourceName, audioSampleRate, audioLevel);
                    break;
                // Any selector outside 0 to 4 also gets a Cube.
                default:
                    glShape = new Cube(useMicrophoneSound, audioSourceName, audioSampleRate, audioLevel);
            } // switch (selector)

            // Prepare handler for the calling Activity which will communicate with this part
            rendererMessageHandler = new RendererMessageHandler();
        } // public MyOpenGLRenderer()

        /**
         * Used by onStop and onRestart, which cast the result by selector.
         */
        public Object getGlShape() {
            return glShape;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Enable Z compare
            gl.glEnable(GL10.GL_DEPTH_TEST);
        } // void onSurfaceCreated(GL10 gl, EGLConfig config)

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Stored for the activity, though sendMessage overwrites both from the view's own size
            // before each use.
            screenWidth = width;
            screenHeight = height;

            // The arrow bitmap is loaded again whenever the surface size changes, in addition to
            // the load in the constructor.
            glTexButton.loadBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_128));
            gl.glViewport(0, 0, width, height);

            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // 50 degree vertical field of view with the screen's aspect ratio; the shape at z = -6
            // lies inside the 0.1 to 100 depth range.
            GLU.gluPerspective(gl, 50.0f, (float)width / (float)height, 0.1f, 100.0f);

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
        } // void onSurfaceChanged(GL10 gl, int width, int height)

        @Override
        public void onDrawFrame(GL10 gl) {
            // Clearing depth as well as color is needed since onSurfaceCreated enabled depth
            // testing; stale depth values would hide the new frame.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();

            // Moves every shape 6 units in front of the camera; the arrows later draw in this same
            // translated frame.
            gl.glTranslatef(0.0f, 0.0f, -6.0f);

            // Only one of the shapes is scaled, according to the pinch
            gl.glPushMatrix();
            // The push here is popped either in the else branch below or at the start of
            // drawGLTextureButtons, so the stack is balanced in both cases.
            if (glShape instanceof Cube)
                gl.glScalef(scale / 2.0f, scale / 2.0f, scale / 2.0f);
            // For each of the shapes with different size, manual adjustment is needed to draw them equal sized.
            if (glShape instanceof Diamond)
                gl.glScalef(scale / 2.5f, scale / 2.5f, scale / 2.5f);
            if (glShape instanceof Octahedron)
                gl.glScalef(scale, scale, scale);
            if (glShape instanceof DodecahedronJ)
                gl.glScalef(scale * 1.1f, scale * 1.1f, scale * 1.1f);
            if (glShape instanceof IcosahedronJ)
                gl.glScalef(scale, scale, scale);

            // glRotatef normalizes the axis, so the three angle fields set only the direction
            // here, while their vector length sets the speed below.
            gl.glRotatef(rotationAngle, xRotationAngle, yRotationAngle, zRotationAngle);

            // Exactly one of these tests matches, since glShape holds one instance built in the
            // constructor.
            if (glShape instanceof Cube)
                ((Cube)glShape).draw(gl);

            if (glShape instanceof Diamond)
                ((Diamond)glShape).draw(gl);

            if (glShape instanceof Octahedron)
                ((Octahedron)glShape).draw(gl);

            if (glShape instanceof DodecahedronJ)
                ((DodecahedronJ)glShape).draw(gl);

            if (glShape instanceof IcosahedronJ)
                ((IcosahedronJ)glShape).draw(gl);

            // Calculate a rotational speed and applying it with a direction
            spin = Math.abs((float)Math.sqrt(Math.pow(xRotationAngle, 2.0) + Math.pow(yRotationAngle, 2.0) + Math.pow(zRotationAngle, 2.0)));
            // With the starting axis (0.3, -0.3, 0.1) spin is sqrt(0.09 + 0.09 + 0.01), about
            // 0.436, so the shape turns about 0.436 degrees per frame; a longer axis turns faster.
            rotationAngle = rotationAngle - spin;

            // The counter is not reset by a new tap, so tapping while the arrows show does not
            // extend their time; they vanish on the 121st frame, when the counter passes 120.
            if (drawButtonsFlag) {
                drawGLTextureButtons(gl);
                drawButtonsCounter++;
                // Hide the buttons again after 120 frames
                if (drawButtonsCounter > 120) {
                    drawButtonsCounter = 0;
                    drawButtonsFlag = false;
                } // if (drawButtonsCounter > 120)
            } else {
                // Without arrows the shape's matrix is popped here; drawGLTextureButtons pops it
                // itself when arrows are drawn.
                gl.glPopMatrix();
            } // if (drawButtonsFlag)
        } // void onDrawFrame(GL10 gl)

        // Draws the arrow buttons for the rotation directions.
        private void drawGLTextureButtons(GL10 gl) {
            // Popping first drops the shape's scale and rotation, so the arrows are drawn in the
            // plain translated frame and do not spin with the shape.
            gl.glPopMatrix();

            gl.glPushMatrix();

            // Each arrow is drawn between its own push and pop, so this 0.3 scale does not build
            // up from one arrow to the next.
            gl.glScalef(0.3f, 0.3f, 0.3f);
            // The single button object is reused; its position and z-rotation fields are set
            // before each draw, and the six draws give right, left, top, bottom and two central
            // arrows.
            glTexButton.x = 3.5f;
            glTexButton.y = 0.0f;
            glTexButton.z = 6.0f;
            glTexButton.rz = 0.0f;
            glTexButton.draw(gl);

            gl.glPopMatrix();
            gl.glPushMatrix();

            gl.glScalef(0.3f, 0.3f, 0.3f);
            glTexButton.x = -3.5f;
            glTexButton.y = 0.0f;
            glTexButton.z = 6.0f;
            glTexButton.rz = 180.0f;
            glTexButton.draw(gl);

            gl.glPopMatrix();
            gl.glPushMatrix();

            gl.glScalef(0.3f, 0.3f, 0.3f);

            glTexButton.x = 0.0f;
            glTexButton.y = 5.5f;
            glTexButton.z = 6.0f;
            glTexButton.rz = 90.0f;
            glTexButton.draw(gl);

            gl.glPopMatrix();
            gl.glPushMatrix();

            gl.glScalef(0.3f, 0.3f, 0.3f);
            glTexButton.x = 0.0f;
            glTexButton.y = -5.5f;
            glTexButton.z = 6.0f;
            glTexButton.rz = -90.0f;
            glTexButton.draw(gl);

            gl.glPopMatrix();
            gl.glPushMatrix();

            gl.glScalef(0.3f, 0.3f, 0.3f);
            glTexButton.x = 0.5f;
            glTexButton.y = 0.5f;
            glTexButton.z = 6.0f;
            glTexButton.rz = 90.0f;
            glTexButton.draw(gl);

            gl.glPopMatrix();
            gl.glPushMatrix();

            gl.glScalef(0.3f, 0.3f, 0.3f);
            glTexButton.x = -0.5f;
            glTexButton.y = -0.5f;
            glTexButton.z = 6.0f;
            glTexButton.rz = -90.0f;
            glTexButton.draw(gl);

            // Leaves the stack at the depth it had before onDrawFrame pushed, like the else branch
            // there.
            gl.glPopMatrix();
        } // private void drawGLTextureButtons(GL10 gl)

        /**
         * Runs on the looper it was created on; the existing volatile fields make its writes to
         * scale, the axis and drawButtonsFlag visible to the GL thread.
         */
        private class RendererMessageHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {

                    case MSG_START_ROTATION:
                        stopRotation = false;
                        break;

                    case MSG_STOP_ROTATION:
                        stopRotation = true;
                        break;

                    // Replaces scale outright; the surface view has already clamped it to [0.1,
                    // 3.0].
                    case MSG_SET_SCALE:
                        scale = msg.getData().getFloat(MSG_SCALE);
                        break;

                    // Only raises the flag; onDrawFrame counts the frames and lowers it.
                    case MSG_SHOW_BUTTONS:
                        drawButtonsFlag = true;
                        break;

                    // Example: y starts at -0.3, so seven X messages take it to -1.0 and any
                    // further ones are clamped there.
                    case MSG_ROTATION_X:
                        yRotationAngle -= 0.1f;
                        if (yRotationAngle < -1.0f)
                            yRotationAngle = -1.0f;
                        break;

                    case MSG_ROTATION_Y:
                        xRotationAngle += 0.1f;
                        if (xRotationAngle > 1.0f)
                            xRotationAngle = 1.0f;
                        break;

                    case MSG_ROTATION_Z:
                        zRotationAngle += 0.1f;
                        if (zRotationAngle > 1.0f)
                            zRotationAngle = 1.0f;
                        break;

                    case MSG_ROTATION_X_BACK:
                        yRotationAngle += 0.1f;
                        if (yRotationAngle > 1.0f)
                            yRotationAngle = 1.0f;
                        // If the step lands within 0.01 of zero, as -0.1 plus 0.1 can with float
                        // rounding, y is set to 0.01; only this message applies that rule.
                        if (yRotationAngle < 0.01f && yRotationAngle > -0.01f)
                            yRotationAngle = 0.01f;
                        break;

                    case MSG_ROTATION_Y_BACK:
                        xRotationAngle -= 0.1f;
                        if (xRotationAngle < -1.0f)
                            xRotationAngle = -1.0f;
                        break;

                    case MSG_ROTATION_Z_BACK:
                        zRotationAngle -= 0.1f;
                        if (zRotationAngle < -1.0f)
                            zRotationAngle = -1.0f;
                        break;
                } // switch(msg.what)

                // Handler's default handleMessage does nothing, so this call has no effect on the
                // fields above.
                super.handleMessage(msg);
            } // public void handleMessage(Message msg)
        } // private class RendererMessageHandler extends Handler
    } // public class MyOpenGLRenderer implements GLSurfaceView.Renderer

    /**
     * Turns taps into rotation messages and pinches into scale messages; both go through
     * rendererMessageHandler, so it must already be set when touches arrive.
     */
    private class MyInternalGLSurfaceView extends GLSurfaceView {
        /**
         * Running pinch scale kept in the view between gestures and clamped to [0.1, 3.0]; the
         * renderer gets a copy in each message.
         */
        private float scale = 1.0f;
        private ScaleGestureDetector scaleGestureDetector;

        public MyInternalGLSurfaceView(Context context) {
            super(context);
            // The listener is an inner class, so it reads and writes this view's scale field.
            scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        } // public MyInternalGLSurfaceView(Context context)

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Every event goes to the detector first, so a pinch updates scale even though only
            // ACTION_DOWN sends rotation messages.
            this.scaleGestureDetector.onTouchEvent(event);

            float x = event.getX();
            float y = event.getY();

            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    sendMessage(x, y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;
            } // switch(event.getAction())
            // Returning true for every event keeps the later MOVE and UP events coming, which the
            // scale detector needs.
            return true;
        } // public boolean onTouchEvent(MotionEvent event)

        void sendMessage(float x, float y) {
            // Taken from the view each time, so the zones follow the current size even before
            // onSurfaceChanged has run.
            screenWidth = getWidth();
            screenHeight = getHeight();

            // Each zone is a quarter of the screen deep; e.g. on 1080 x 1920 the zones are 270
            // pixels wide and 480 pixels tall.
            int buttonWidth = screenWidth / 4;
            int buttonHeight = screenHeight / 4;

            // Right-edge zone: on 1080 x 1920 this is x > 810 and 720 < y < 1200. The top, left
            // and bottom zones below use the same pattern on their edges.
            if (x > getWidth() - buttonWidth && (getHeight() / 2) - (buttonHeight / 2) < y && y < (getHeight() / 2) + (buttonHeight / 2)) {
                rendererMessageHandler.sendEmptyMessage(MSG_ROTATION_X);
            } // if (x > getWidth() - buttonWidth &&  ...

            if (y < buttonHeight && (getWidth() / 2) - (buttonWidth / 2) < x && x < (getWidth() / 2) + (buttonWidth / 2)) {
                rendererMessageHandler.sendEmptyMessage(MSG_ROTATION_Y);
            } // if (y < buttonHeight && ...

            if (x < buttonWidth && (getHeight() / 2) - (buttonHeight / 2) < y && y < (getHeight() / 2) + (buttonHeight / 2)) {
                rendererMessageHandler.sendEmptyMessage(MSG_ROTATION_X_BACK);
            } // if (x < buttonWidth && ...

            if (y > getHeight() - buttonHeight && (getWidth() / 2) - (buttonWidth / 2) < x && x < (getWidth() / 2) + (buttonWidth / 2)) {
                rendererMessageHandler.sendEmptyMessage(MSG_ROTATION_Y_BACK);
            } // if (y > getHeight() - buttonHeight && ...

            // Quarter-size box just up and right of center; the Z_BACK box is its mirror down and
            // left. On 1080 x 1920 this one is 540 < x < 810 and 480 < y < 960.
            if (x > getWidth() / 2 && x < (getWidth() / 2) + buttonWidth && y < getHeight() / 2 && y > (getHeight() / 2) - buttonHeight) {
                rendererMessageHandler.sendEmptyMessage(MSG_ROTATION_Z);
            } // if (x > getWidth() / 2 && ...

            if (x > (getWidth() / 2) - buttonWidth && x < getWidth() / 2 && y > getHeight() / 2 && y < (getHeight() / 2) + buttonHeight) {
                rendererMessageHandler.sendEmptyMessage(MSG_ROTATION_Z_BACK);
            } // if (x > (getWidth() / 2) - buttonWidth && ...

            // Sent on every tap, including taps outside all zones, so the arrows appear wherever
            // the user touches.
            rendererMessageHandler.sendEmptyMessage(MSG_SHOW_BUTTONS);
        } // void sendMessage(float x, float y)

        /**
         * Each onScale sends its own MSG_SET_SCALE message, so the renderer follows the pinch step
         * by step.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last call, so multiplying builds up the
                // total; e.g. 1.0 times 1.2 and then times 1.1 gives 1.32.
                MyInternalGLSurfaceView.this.scale *= detector.getScaleFactor();

                // Clamps to [0.1, 3.0]; e.g. 2.8 times 1.2 is 3.36, which is stored as 3.0.
                MyInternalGLSurfaceView.this.scale = Math.max(0.1f, Math.min(MyInternalGLSurfaceView.this.scale, 3.0f));

                Message myMessage = new Message();
                myMessage.what = MSG_SET_SCALE;

                Bundle myBundle = new Bundle();
                myBundle.putFloat(MSG_SCALE, MyInternalGLSurfaceView.this.scale);
                myMessage.setData(myBundle);

                // The value travels in a Bundle under MSG_SCALE, which handleMessage reads back
                // with getFloat.
                rendererMessageHandler.sendMessage(myMessage);
                return true;
            } // public boolean onScale(ScaleGestureDetector detector)
        } // private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    } // private class MyInternalGLSurfaceView extends GLSurfaceView
} // public class OpenGLActivity extends Activity
