/*
 * Draws an OpenGL ES 1.x cube whose corner colors and positions follow live audio. The constructor
 * picks a sample source (FetchAudio, or FetchMicrophoneAudio when useMicrophone is true) and
 * builds direct native-order buffers for vertices, colors and triangle indices. Each draw call
 * first renders the current buffers, then reads fresh samples and takes per-band peaks over six
 * slices of the sample array. It scales those peaks by audioLevel and rewrites the color and
 * vertex buffers, so audio read in one frame shows up in the next. Peaks live in fields across
 * frames and are zeroed every 200 ms.
 */
package com.dalsalix.visualsounds3d;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Cube {

    private static final String TAG = " CUBE Class";

    private int j = 0;
    private int frameCounter = 0;
    private boolean useMicrophone = true;
    /**
     * Bound the 200 ms peak window; startTime is first set at the end of the constructor.
     */
    private long startTime, endTime;

    /**
     * Rest positions of the 8 corners, three floats per corner (24 values); the shown code only
     * reads it, and it is the base for every frame's displacement.
     */
    static float cubeCoords[] = {  -1, -1,  1,
    		                    1, -1,  1,
    		                    1,  1,  1,
    		                   -1,  1,  1,
    		                   -1, -1, -1,
    		                    1, -1, -1,
    		                    1,  1, -1,
    		                   -1,  1, -1};

    /**
     * Working copy rebuilt every frame from cubeCoords plus the audio displacement; being static,
     * it is shared by all Cube instances.
     */
    static float cubeMovingCoords[] = {  -1, -1,  1,
                            1, -1,  1,
                            1,  1,  1,
                           -1,  1,  1,
                           -1, -1, -1,
                            1, -1, -1,
                            1,  1, -1,
                           -1,  1, -1};

	// RGBA color of each of the 8 vertices
	private float[] colors =  {
			0f, 1f, 1f, 1.0f,
            1f, 1f, 1f, 1.0f,
            1f, 1f, 0f, 1.0f,
            0f, 1f, 0f, 1.0f,
            0f, 0f, 1f, 1.0f,
            1f, 0f, 1f, 1.0f,
            1f, 0f, 0f, 1.0f,
            0f, 0f, 0f, 1.0f };
    /**
     * Reassigned in the constructor; afterwards it holds the color buffer's native memory, which
     * draw wraps again.
     */
    private ByteBuffer byteBuffer = ByteBuffer.allocateDirect(colors.length * 4);

    private float rDynamic = 1, yDynamic = 1, gDynamic = 1, cDynamic = 1, bDynamic = 1, mDynamic = 1;

	/**
	 * Indices into the 8 corners, two triangles per face, 36 in all, read by glDrawElements as
	 * unsigned bytes.
	 */
	private byte drawOrder[] = {   0, 1, 3, 1, 3, 2,
            1, 2, 6, 1, 6, 5,
            0, 3, 7, 0, 7, 4,
            4, 7, 6, 4, 6, 5,
            3, 7, 2, 7, 2, 6,
            0, 4, 1, 4, 1, 5};

	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
    private ByteBuffer drawListBuffer;

  	private String audioSourceName;
	private int audioSampleRate;
	private int audioLevel;

	private FetchAudio fetchAudio;
    private FetchMicrophoneAudio fetchMicrophoneAudio;

	private int audioFormattedData[];

	/**
	 * Peak absolute sample per band; draw writes the scaled value back here, so the next frame
	 * compares against it until the 200 ms reset.
	 */
	private int maxBand1 = 0, maxBand2 = 0, maxBand3 = 0, maxBand4 = 0, maxBand5 = 0, maxBand6 = 0;

	public Cube(boolean useMicrophone, String audioSourceName, int audioSampleRate, int audioLevel) {

		this.useMicrophone = useMicrophone;
		this.audioSourceName = audioSourceName;
		this.audioSampleRate = audioSampleRate;
		this.audioLevel = audioLevel;

		 if (useMicrophone == false){
		    	fetchAudio = new FetchAudio(1, 512, 0);
		    	fetchAudio.start();
		        audioFormattedData = fetchAudio.getFormattedData(1, 1);
		 }
		 else{
			    // Setup Microphone
			  fetchMicrophoneAudio = new FetchMicrophoneAudio(this.audioSourceName, this.audioSampleRate);
	 	   	  fetchMicrophoneAudio.start();
			  audioFormattedData = fetchMicrophoneAudio.getFormattedData();
		 }

		    // initialize vertex byte buffer for shape coordinates
        byteBuffer = ByteBuffer.allocateDirect(cubeCoords.length * 4);
        // Native byte order is needed so OpenGL reads the floats correctly.
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(cubeCoords);
        // put advanced the position; GL reads from the current position, so it must go back to the
        // first vertex.
        vertexBuffer.position(0);

        // initialize byte buffer for the vertex colors
        byteBuffer = ByteBuffer.allocateDirect(colors.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        colorBuffer = byteBuffer.asFloatBuffer();
        colorBuffer.put(colors);
        colorBuffer.position(0);

	    // initialize byte buffer for the draw list
	        drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length);
	        drawListBuffer.put(drawOrder);
	        drawListBuffer.position(0);

	        maxBand1 = 0;
	        maxBand2 = 0;
	        maxBand3 = 0;
	        maxBand4 = 0;
	        maxBand5 = 0;
	        maxBand6 = 0;

	        startTime = System.currentTimeMillis();

		}

	/**
	 * Only microphone mode creates fetchMicrophoneAudio, so with useMicrophone false this does
	 * nothing.
	 */
	public void releaseRecordAudio(){
        if (fetchMicrophoneAudio != null){
	    fetchMicrophoneAudio.releaseRecordAudio();
        }
	}

	/**
	 * Replaces the microphone fetcher with a new one and starts recording; does nothing in file
	 * mode.
	 */
	public void startRecordAudio(){

		if (useMicrophone == true){
	     // Setup Microphone
		 fetchMicrophoneAudio = new FetchMicrophoneAudio(audioSourceName, audioSampleRate);
  	     fetchMicrophoneAudio.start();
		 audioFormattedData = fetchMicrophoneAudio.getFormattedData();
  	     fetchMicrophoneAudio.startRecording();
		}
	}

	/**
	 * Relies on the buffers and audio source set up by the constructor.
	 */
	public void draw(GL10 gl) {
		int df = 100;

		endTime = System.currentTimeMillis();
		// Without this reset the peaks could only grow, and the cube would stay at its largest
		// size.
		if (endTime - startTime >= 200) {// Reset the band peaks every 200 ms
	       Log.i(TAG, "get Formatted Data  " + (endTime - startTime) + "ms");

	       startTime = endTime;

	       maxBand1 = 0;
	       maxBand2 = 0;
	       maxBand3 = 0;
	       maxBand4 = 0;
	       maxBand5 = 0;
	       maxBand6 = 0;
	    }

	        // Enable vertex buffer
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            // Rendering uses the buffers updated by the previous call, so this frame's audio is
            // drawn one frame late.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

            // Draw all the triangles to form the cube
            gl.glDrawElements(GL10.GL_TRIANGLES, drawOrder.length, GL10.GL_UNSIGNED_BYTE, drawListBuffer);

         // Get real-time raw audio data
      	if (useMicrophone == false){
          audioFormattedData = fetchAudio.getFormattedData(1, 1);
          Log.i(TAG, "get Formatted Data (Not Used Microphone) - - - - - - -");
		}
	    else {
	   	   fetchMicrophoneAudio.start();
	   	   // Get RAW PCM from microphone
	   	   audioFormattedData = fetchMicrophoneAudio.getFormattedData();
	   	   Log.i(TAG, "get Formatted Data (Used Microphone) - - - - - - -");
	    }

		 // Microphone mode scans the whole array; file mode scans only its first half, e.g. 512
		 // values gives i from 0 to 255.
		 for (int i = 0; i < audioFormattedData.length / (useMicrophone == true? 1 : 2); i++)
		 {
			// Split the samples into 6 bands and keep the peak of each band
			 if (i < audioFormattedData.length  / (useMicrophone == true ? 6 : 12)){
				  // Bands are equal slices of the scanned range. With 512 values in file mode the
				  // divisor is 12, so the band limits are 42, 85, 128, 170 and 213, and band 6
				  // covers 213 to 255.
				  if (maxBand1 < Math.abs(audioFormattedData[i])) maxBand1 = Math.abs(audioFormattedData[i]);
				} else
		         if (i < audioFormattedData.length * 2 / (useMicrophone == true ? 6 : 12)) {
				      if (maxBand2 < Math.abs(audioFormattedData[i])) maxBand2 = Math.abs(audioFormattedData[i]);
				       }
		         else
		         if (i < audioFormattedData.length * 3 / (useMicrophone == true ? 6 : 12)) {
					  if (maxBand3 < Math.abs(audioFormattedData[i])) maxBand3 = Math.abs(audioFormattedData[i]);
					 }
					  else
			         if (i < audioFormattedData.length * 4 / (useMicrophone == true ? 6 : 12)) {
					  if (maxBand4 < Math.abs(audioFormattedData[i])) maxBand4 = Math.abs(audioFormattedData[i]);
					 }
				     else
				         if (i < audioFormattedData.length * 5 / (useMicrophone == true ? 6 : 12)) {
						  if (maxBand5 < Math.abs(audioFormattedData[i])) maxBand5 = Math.abs(audioFormattedData[i]);
						 }
					         else {
						  if (maxBand6 < Math.abs(audioFormattedData[i])) maxBand6 = Math.abs(audioFormattedData[i]);
						 }
		    }

		 // Clamp the audio level to 10..99
		 if(audioLevel >= 100)
			  audioLevel = 99;
		 else
			  if(audioLevel <= 10)
				   audioLevel = 10;

		// df makes audioLevel a percentage. A peak of 200 at level 50 gives 200*50/100+1 = 101;
		// the +1 keeps every band at 1 or more.
		maxBand1 = (maxBand1 * audioLevel) / df + 1;
		maxBand2 = (maxBand2 * audioLevel) / df + 1;
		maxBand3 = (maxBand3 * audioLevel)/ df + 1;
		maxBand4 = (maxBand4 * audioLevel)/ df + 1;
		maxBand5 = (maxBand5 * audioLevel) / df + 1;
		maxBand6 = (maxBand6 * audioLevel) / df + 1;

		 // Refresh the color to match the audio wave, with a fixed gain for each band
		  int y  = 30 ;
		  int g  = 40 ;
		  int c  = 100 ;
		  int b  = 150 ;
		  int m  = 150 ;

		   // Each band gets its own gain over 255, e.g. maxBand2 = 10 gives yDynamic = 30*10/255 ≈
		   // 1.18, so values can pass 1.
		   rDynamic = (4 * maxBand1 /255f);
			  yDynamic = (y * maxBand2 /255f);
			  gDynamic = (g * maxBand3 /255f);
			  cDynamic = (c * maxBand4 /255f);
			  bDynamic = (b * maxBand5 /255f);
			  mDynamic = (m * maxBand6 /255f);

			  Log.i("CUBE ","Frequences - MAXBAND 1-6 - " + maxBand1 + " " +maxBand2 + " " + maxBand3 + " " + maxBand4 + " " + maxBand5 + " " + maxBand6
					                                              + " - r y g c b m  - " + Math.round(rDynamic * 100) + " " + Math.round(yDynamic * 100) + " " + Math.round(gDynamic * 100)
					                                              + " " + Math.round(cDynamic * 100) + " " + Math.round(bDynamic * 100) + " " + Math.round(mDynamic * 100));
		    // Corner k owns colors[4k..4k+3] (RGBA): index 24 is corner 6's red, 8–9 corner 2's
		    // red and green, 13–14 corner 3's green and blue, 1–2 corner 0's green and blue, 20
		    // and 22 corner 5's red and blue, and 4–6 corner 1's red, green and blue.
		    colors[24] = rDynamic;

		    // use the Y(max band2) color value
		    colors[8] = yDynamic;
		    colors[9] = yDynamic;

		    // use the G(max band3) color value
		    colors[13] = gDynamic;

		   // use the C(max band4) color value
		    colors[1] = cDynamic;
		    colors[2] = cDynamic;

		    // use the B(max band5) color value
		    colors[14] = bDynamic;

		    // use the M(max band6) color value
		    colors[22] = mDynamic;
		    colors[20] = mDynamic;
		    colors[6] = mDynamic;
		    colors[5] = mDynamic;
		    colors[4] = mDynamic;

		    // byteBuffer still holds the color memory from the constructor, so this new view
		    // writes the updated colors into the same native memory that GL reads.
		    colorBuffer = byteBuffer.asFloatBuffer();
		    colorBuffer.put(colors);
		    colorBuffer.position(0);

		   // Refresh The Cube size
		    for(int i =0; i< 24; i++)
		    {
		     // Starting from the rest positions each frame keeps the displacement from adding up
		     // across frames.
		     cubeMovingCoords[i] = cubeCoords[i];
		    }

            // Push each vertex outwards according to its band peak
    		for(int i = 0; i < 24; i++) {
		   		// Each group of three indices is one corner, and adding coord*factor scales that
		   		// corner away from the center by (1+factor). Corners 0 and 6 use band 1, corners 1
		   		// and 7 use band 2, and corners 2 to 5 use bands 3 to 6. With the microphone,
		   		// maxBand1 = 430 doubles corner 0's distance, e.g. -1 becomes -2.
		   		if (i < 3)
		   		  cubeMovingCoords[i] += maxBand1 * cubeCoords[i] / (useMicrophone == true ? 430 : 270);
		   		else if (i < 6)
		   		     cubeMovingCoords[i] += maxBand2 * cubeCoords[i] / (useMicrophone == true ? 73 : 33);
		   		else if (i < 9)
		   			  cubeMovingCoords[i] += maxBand3 * cubeCoords[i] / (useMicrophone == true ? 33 : 24);
		   		else if (i < 12)
	   			        cubeMovingCoords[i] += maxBand4 * cubeCoords[i] / (useMicrophone == true ? 17 : 9);
	   		    else if (i < 15)
	   			        cubeMovingCoords[i] += maxBand5 * cubeCoords[i] / (useMicrophone == true ? 23 : 7);
	   		    else if (i < 18)
	   			       cubeMovingCoords[i] += maxBand6 * cubeCoords[i] / (useMicrophone == true ? 33 : 7);
	   		    else if (i < 21)
	   	   			   cubeMovingCoords[i] += maxBand1 * cubeCoords[i] / (useMicrophone == true ? 430 : 270);
	        	else
		   			      cubeMovingCoords[i] += maxBand2 * cubeCoords[i] / (useMicrophone == true ? 73 : 33);
	     }

		    // upload the moved vertices
		    vertexBuffer.put(cubeMovingCoords);
		    // Rewinds after put so the next frame's glVertexPointer starts at the first vertex.
		    vertexBuffer.position(0);

        }

	}
