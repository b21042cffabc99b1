/*
 * Renders a 20-face icosahedron with OpenGL ES 1.x client arrays and makes it react to audio. The
 * constructor starts an audio source (a FetchAudio, or a FetchMicrophoneAudio when useMicrophone
 * is set) and packs vertices, per-vertex colours and triangle indices into direct native-order
 * buffers. Each draw call first renders the current buffers, then pulls new audio data, reduces it
 * to six band peaks, and writes them back into the colour and vertex buffers, so each frame shows
 * the previous call's audio. startRecordAudio and releaseRecordAudio act only on the microphone
 * source.
 */
package com.dalsalix.visualsounds3d;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class IcosahedronJ {

	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	private ByteBuffer drawListBuffer;
	private final static String TAG = " ICOSAHEDRON J Class";
	private int audioLevel;
	private int audioSampleRate;
	
	private String audioSourceName;
	private boolean useMicrophone = true;
	private long startTime, endTime;
	/**
	 * Peaks of the six bands; they persist across draw calls and are zeroed only every 200 ms, so
	 * within that window each new sample is compared against the previous call's scaled value.
	 */
	private int maxBand1;
	private int maxBand2;
	private int maxBand3;
	private int maxBand4;
	private int maxBand5;
	private int maxBand6;
	private int frameCounter=0;
	
	/**
	 * Twelve RGBA entries, one per vertex in icosaCoords order, so vertex i starts at index 4*i;
	 * draw overwrites the non-zero channels of each pair of same-coloured vertices.
	 */
	private float[] colors = { 
			1, 0, 0, 1,  // RED // 0
			0, 1, 0, 1,  // GREEN
			0, 0, 1, 1,  // BLUE
			1, 1, 0, 1,  // YELLOW // 3
			0, 1, 1, 1,  // CYAN
			1, 0, 1, 1,  // MAGENTA 5
			1, 0, 0, 1,  // RED // 6
			0, 1, 0, 1,  // GREEN
			0, 0, 1, 1,  // BLUE
			1, 1, 0, 1,  // YELLOW // 9
			0, 1, 1, 1,  // CYAN
			1, 0, 1, 1}; // MAGENTA 11
	
	private ByteBuffer byteBuffer = ByteBuffer.allocateDirect(colors.length * 4);
	
	/**
	 * 0.5257² + 0.8507² ≈ 1, so every vertex built from these two values and zero lies on the unit
	 * sphere.
	 */
	private static float COORD_SMALL = 0.525731112119133606f;
	private static float COORD_LARGE = 0.850650808352039932f;

	private float rDynamic = 1.0f;
	private float yDynamic = 1.0f;
	private float gDynamic = 1.0f;
	private float cDynamic = 1.0f;
	private float bDynamic = 1.0f;
	private float mDynamic = 1.0f;
	
	static float icosaCoords[] = {
	    -COORD_SMALL, 0.0f, COORD_LARGE, 
	     COORD_SMALL, 0.0f, COORD_LARGE, 
	    -COORD_SMALL, 0.0f,-COORD_LARGE, 
	     COORD_SMALL, 0.0f,-COORD_LARGE, 
	     
	      0.0f, COORD_LARGE, COORD_SMALL, 
	      0.0f, COORD_LARGE,-COORD_SMALL, 
	      0.0f,-COORD_LARGE, COORD_SMALL, 
	      0.0f,-COORD_LARGE,-COORD_SMALL, 
	     
	     COORD_LARGE, COORD_SMALL, 0.0f, 
	    -COORD_LARGE, COORD_SMALL, 0.0f, 
	     COORD_LARGE,-COORD_SMALL, 0.0f, 
	    -COORD_LARGE,-COORD_SMALL, 0.0f,
	    };
	/**
	 * Rewritten by each draw as a scaled copy of icosaCoords; being static it is shared by every
	 * instance, while icosaCoords stays untouched as the reference shape.
	 */
	static float icosaMovingCoords[] = {
	    -COORD_SMALL, 0.0f, COORD_LARGE, 
	     COORD_SMALL, 0.0f, COORD_LARGE, 
	    -COORD_SMALL, 0.0f,-COORD_LARGE, 
	     COORD_SMALL, 0.0f,-COORD_LARGE, 
	     
	      0.0f, COORD_LARGE, COORD_SMALL, 
	      0.0f, COORD_LARGE,-COORD_SMALL, 
	      0.0f,-COORD_LARGE, COORD_SMALL, 
	      0.0f,-COORD_LARGE,-COORD_SMALL, 
	     
	     COORD_LARGE, COORD_SMALL, 0.0f, 
	    -COORD_LARGE, COORD_SMALL, 0.0f, 
	     COORD_LARGE,-COORD_SMALL, 0.0f, 
	    -COORD_LARGE,-COORD_SMALL, 0.0f,
	    };
	    
	  /**
	   * Twenty triangles of three indices (60 bytes), each index within 0–11; they are sent as
	   * GL_UNSIGNED_BYTE, so indices must stay below 256.
	   */
	  private byte drawOrder[] = {  0, 4, 1,     0, 9, 4,     9, 5, 4,     4, 5, 8,     4, 8, 1,
	                                   8,10, 1,     8, 3,10,     5, 3, 8,     5, 2, 3,     2, 7, 3,
	                                   7,10, 3,     7, 6,10,     7,11, 6,    11, 0, 6,     0, 1, 6,
	                                   6, 1,10,     9, 0,11,     9,11, 2,     9, 2, 5,     7, 2,11 };
	 
	 private int audioFormattedData[];
	 private FetchAudio mFetchAudio;
	 private FetchMicrophoneAudio fetchMicrophoneAudio;

	public IcosahedronJ(boolean useMicrophone, String audioSourceName, int audioSampleRate, int audioLevel){	
		
		this.useMicrophone = useMicrophone;
		this.audioSourceName = audioSourceName;
		this.audioSampleRate = audioSampleRate;
		this.audioLevel = audioLevel;
		
		if(!useMicrophone)
		{
			mFetchAudio = new FetchAudio(1,512, 0);
			mFetchAudio.start(); // thread 
		
			audioFormattedData = mFetchAudio.getFormattedData(1,1);	     	
		} else {
			fetchMicrophoneAudio = new FetchMicrophoneAudio(this.audioSourceName, this.audioSampleRate);
			fetchMicrophoneAudio.start();
			audioFormattedData = fetchMicrophoneAudio.getFormattedData();
		}
		
		 // byteBuffer is reassigned twice and the colour allocation must come last, because draw
		 // rebuilds colorBuffer from byteBuffer and needs it to still hold the colour bytes.
		 byteBuffer = ByteBuffer.allocateDirect(icosaCoords.length * 4);
		 byteBuffer.order(ByteOrder.nativeOrder());		 
		 vertexBuffer = byteBuffer.asFloatBuffer();
		 vertexBuffer.put(icosaCoords); 
		 vertexBuffer.position(0);	 
		
		 byteBuffer = ByteBuffer.allocateDirect(colors.length * 4);
		 byteBuffer.order(ByteOrder.nativeOrder());
		 colorBuffer = byteBuffer.asFloatBuffer();
		 colorBuffer.put(colors);
		 colorBuffer.position(0);
		 
		 // Single-byte indices need no byte-order setting.
		 drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length);
		 drawListBuffer.put(drawOrder);
		 drawListBuffer.position(0);	
		        
		 maxBand1=0;
		 maxBand2=0;		 
		 maxBand3=0;
		 maxBand4=0;
		 maxBand5=0;
		 maxBand6=0;
		 startTime = System.currentTimeMillis();
		
	}
	
	public void releaseRecordAudio(){
		if(fetchMicrophoneAudio != null)
		{
			fetchMicrophoneAudio.releaseRecordAudio();
		}
	}
	
	/**
	 * Acts only when the microphone was chosen; it builds a new source, takes its data array and
	 * calls startRecording after start.
	 */
	public void startRecordAudio(){
		
		if(useMicrophone)
		{
			fetchMicrophoneAudio = new FetchMicrophoneAudio(audioSourceName, audioSampleRate);
			fetchMicrophoneAudio.start();
			audioFormattedData = fetchMicrophoneAudio.getFormattedData();
			fetchMicrophoneAudio.startRecording();
		}
	}
	 
	public void draw(GL10 gl) {
		
		endTime = System.currentTimeMillis();
		
		// Reset the band peaks every 200 ms
		if((endTime-startTime)>=200)
		{
			// Peaks are reset only here, so a loud sound keeps affecting colour and size until the
			// 200 ms window closes.
			Log.i(TAG, "get Formatted Data  " + (endTime-startTime) + "ms");
			startTime = endTime;
			maxBand1=0;
			maxBand2=0;		 
			maxBand3=0;
			maxBand4=0;
			maxBand5=0;
			maxBand6=0;
		}
		
		// These buffers were filled at the end of the previous call, or in the constructor on the
		// first call, so rendering lags the audio by one frame.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);   
		gl.glDrawElements(GL10.GL_TRIANGLES,  drawOrder.length, GL10.GL_UNSIGNED_BYTE, drawListBuffer);
		
		if(!useMicrophone){
			audioFormattedData = mFetchAudio.getFormattedData(1,1);
			Log.i(TAG, "get Formatted Data (Not Used Microphone) - - - - - - -");
		} else {
			
			fetchMicrophoneAudio.start();
			audioFormattedData = fetchMicrophoneAudio.getFormattedData();
			Log.i(TAG, "get Formatted Data (Used Microphone) - - - - - - -");
		}
		
			// Calculate Frequency Bands
			for(int j=0; j < audioFormattedData.length/(useMicrophone ? 1 : 2); j++) // each entry correspond to one frequency band in the spectrum
			{				
				// Microphone data is scanned in full and split into sixths; file data only in its
				// first half, cut at twelfths of the full length, which also gives six bands. With
				// 512 entries the microphone limits are 85, 170, 256, 341, 426; the file limits
				// are 42, 85, 128, 170, 213, with j ending at 255. The last band absorbs the
				// integer-division remainder.
				if(j<(audioFormattedData.length/(useMicrophone ? 6: 12)))
				{				
	        			if(maxBand1<Math.abs(audioFormattedData[j])) {
	        				maxBand1 = Math.abs(audioFormattedData[j]);
	        			}		
				} else if (j<(audioFormattedData.length*2/(useMicrophone ? 6: 12))) {	
				
	        			if(maxBand2<Math.abs(audioFormattedData[j])) {
	        				maxBand2 = Math.abs(audioFormattedData[j]);
	        			}
				} else if (j<(audioFormattedData.length*3/(useMicrophone ? 6: 12))) {
				
	        			if(maxBand3<Math.abs(audioFormattedData[j])) {
	        				maxBand3 = Math.abs(audioFormattedData[j]);
	        			}
				} else if (j<(audioFormattedData.length*4/(useMicrophone ? 6: 12))) {
				
					if(maxBand4<Math.abs(audioFormattedData[j])) {
	        				maxBand4 = Math.abs(audioFormattedData[j]);
	        			}
				} else if (j<(audioFormattedData.length*5/(useMicrophone ? 6: 12))) {
				
					if(maxBand5<Math.abs(audioFormattedData[j])) {
	        				maxBand5 = Math.abs(audioFormattedData[j]);
	        			}
				} else {
				
					if(maxBand6<Math.abs(audioFormattedData[j])) {
	        				maxBand6 = Math.abs(audioFormattedData[j]);
	        			}	
				}
				
			}
			
			// The clamp writes back to the field, so an out-of-range level is replaced for good:
			// 100 becomes 99, 0 becomes 10.
			if(audioLevel>=100)
				audioLevel=99;
			else if(audioLevel<=10)
				audioLevel = 10;
			
			// Scale the band peaks by the audio level
			
			maxBand1 = ((maxBand1*audioLevel)/100)+1;
			// Each peak becomes peak*level/100 + 1, never below 1 for a non-negative peak; peak
			// 200 at level 50 gives 101, which is stored back and feeds the next call's
			// comparison.
			maxBand2 = ((maxBand2*audioLevel)/100)+1;
			maxBand3 = ((maxBand3*audioLevel)/100)+1;
			maxBand4 = ((maxBand4*audioLevel)/100)+1;
			maxBand5 = ((maxBand5*audioLevel)/100)+1;
			maxBand6 = ((maxBand6*audioLevel)/100)+1;			
			
			// 0,24
			// Dynamic Color
			rDynamic = (maxBand1*4)/255.0f;
			
			// 36,37,13,12
			yDynamic = (maxBand2*100)/255.0f;
			
			// 5,29
			gDynamic = (maxBand3*100)/255.0f;			
					
			// 18,17,41,42
			cDynamic  = (maxBand4*100)/255.0f;
			
			// 10,34
			bDynamic =  (maxBand5*150)/255.0f;
			
			// 46,44,22,20
			mDynamic =  (maxBand6*150)/255.0f;
			
			Log.i(" Icosahedron"," Frequences - MAXBAND " + maxBand1 + " " + maxBand2 + " " + maxBand3 
						+ " " + maxBand4 + " " + maxBand5 + " " + maxBand6
						+ " - " + rDynamic + " " + yDynamic + " " + gDynamic 
						+ " " + cDynamic + " " + bDynamic + " " + mDynamic);
			
			// Each dynamic value is a peak times 4 (red), 100 (yellow, green, cyan) or 150 (blue,
			// magenta) over 255, so it can exceed 1.0: a band-2 peak of 3 gives 300/255 ≈ 1.18,
			// while red needs a peak of 64 to reach about 1.0. It replaces the lit channels of
			// both vertices of that colour; indices 36 and 37 are red and green of vertex 9, 12
			// and 13 those of vertex 3.
			colors[0] = rDynamic;
			colors[24] = rDynamic; 
			
			colors[36] = yDynamic; 
			colors[37] = yDynamic; 
			colors[13] = yDynamic; 
			colors[12] = yDynamic; 
			
			colors[5]= gDynamic; 
			colors[29] = gDynamic; 
			
			colors[42] = cDynamic; 
			colors[41] = cDynamic; 
			colors[18] = cDynamic; 
			colors[17] = cDynamic; 
			
			colors[10] = bDynamic; 
			colors[34] = bDynamic; 
			
			colors[46] = mDynamic; 
			colors[44] = mDynamic; 
			colors[22] = mDynamic; 
			colors[20] = mDynamic;
			
			// A new float view at byteBuffer's position 0 writes the edited array into the same
			// native memory, and this view is what the next call hands to glColorPointer.
			colorBuffer = byteBuffer.asFloatBuffer();
			colorBuffer.put(colors);   // upload the changed colors
			colorBuffer.position(0);
			
			// Set up Moving Vertexs
			int index;			
			// Every coordinate is multiplied by 1 + sum/divisor, with 430 for the microphone and
			// 370 otherwise; with all six peaks at their minimum of 1 the microphone shape grows
			// by 6/430 ≈ 1.4%, and a sum of 430 doubles it.
			for(index=0; index < icosaCoords.length; index++)
			{				
				
				icosaMovingCoords[index] = icosaCoords[index] + ((maxBand1+maxBand2+maxBand3+maxBand4+maxBand5+maxBand6)*icosaCoords[index])/(useMicrophone ? 430: 370);
			}	
			
			// vertexBuffer sits at position 0, so this overwrites it from the first vertex, and
			// resetting to 0 lets glVertexPointer read from the start next call.
			vertexBuffer.put(icosaMovingCoords);
			vertexBuffer.position(0); 
		
		
		
	} // Draw()
	
}
