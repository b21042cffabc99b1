/*
 * Renders an audio-reactive octahedron with OpenGL ES 1.x. It has seven vertices, six on the axes
 * plus a centre at the origin, joined into twelve triangles that all share the centre. The
 * constructor picks a player or microphone source, starts it, and fills direct native-order
 * buffers for vertices, colours and indices. Each draw call renders the current buffers, then
 * reads fresh samples and takes the peak absolute sample in six consecutive index ranges. It uses
 * those peaks to brighten vertex colours and push vertices outward, so the changes show on the
 * following call.
 */
package com.dalsalix.visualsounds3d;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Octahedron { 
	
	private final static String TAG = " OCTAHEDRON Class";

	/**
	 * Millisecond timestamps bounding the window after which draw clears the band peaks.
	 */
	private long endTime;
	private long startTime;
	
	private FloatBuffer vertexBuffer; 
	private FloatBuffer colorBuffer;
	private ByteBuffer drawListBuffer;
	/**
	 * After the constructor this holds the colour storage, and draw builds a new float view over
	 * it every frame.
	 */
	private ByteBuffer byteBuffer;
	private int colorBufferPosition = 0;
	
	/**
	 * Seven xyz triples; triple 3 is the origin and is the shared centre of every triangle. Being
	 * static, it is shared by all instances, as is the moving copy below.
	 */
	static float[] octahedronCoords = {
		0.0f, 0.0f, -1.0f,		//0  >>> +
		-1.0f, 0.0f, 0.0f, 		//1  >>> +   left
		0.0f, -1.0f, 0.0f, 		//2  >>> +	
		0.0f, 0.0f, 0.0f,		  
		1.0f, 0.0f, 0.0f, 		//4  >>> +   right
		0.0f, 1.0f, 0.0f, 		//5  >>> +
		0.0f, 0.0f, 1.0f };		//6  >>> +   front
	
	/**
	 * Displaced copy written by draw; entries 9 to 11 are never written, so the centre stays at
	 * the origin.
	 */
	static float[] octahedronMovingCoords = {
		0.0f, 0.0f, -1.0f,		//0  >>> +
		-1.0f, 0.0f, 0.0f, 		//1  >>> +   
		0.0f, -1.0f, 0.0f, 		//2  >>> +	
		0.0f, 0.0f, 0.0f,		  
		1.0f, 0.0f, 0.0f, 		//4  >>> +   
		0.0f, 1.0f, 0.0f, 		//5  >>> +
		0.0f, 0.0f, 1.0f };		//6  >>> +  
	
	private int frameCounter=0;
	private boolean useMicrophone=true;
	
	
	private int[] audioFormattedData;
	private FetchAudio fetchAudio;
	private FetchMicrophoneAudio fetchMicrophoneAudio;

	private String audioSourceName;
	private int audioSampleRate;
	private int audioLevel;

	
	/**
	 * One RGBA group per vertex in index order. Draw overwrites only the non-zero channels of
	 * vertices 0, 1, 2, 4, 5 and 6, so each keeps its hue while its intensity follows a band;
	 * vertex 3 stays white.
	 */
	private float[] colors = { 
			1.0f,  0.0f,  1.0f,  1.0f,  //0  violet
			1.0f,  0.0f,  0.0f,  1.0f,  //1  red
			0.0f,  1.0f,  0.0f,  1.0f,  //2  green
			1.0f,  1.0f,  1.0f,  1.0f,
			0.0f,  0.0f,  1.0f,  1.0f,  //4  blue
			1.0f,  1.0f,  0.0f,  1.0f,  //5  yellow
			0.0f,  1.0f,  1.0f,  1.0f}; //6  cyan
			      
	
	
	// peak amplitude of each frequency band
	private int maxBand6;
	private int maxBand5;
	private int maxBand4;
	private int maxBand3;
	private int maxBand2;
	private int maxBand1;
	/**
	 * Channel intensities computed in draw from the scaled band peaks and copied into colors.
	 */
	private float rDynamic=1.0f;
	private float yDynamic=1.0f;
	private float gDynamic=1.0f;
	private float cDynamic=1.0f;
	private float bDynamic=1.0f;
	private float mDynamic=1.0f;
	
	
	/**
	 * Each triangle pairs centre 3 with two axis vertices: four meet back vertex 0, four meet
	 * front vertex 6, and four run around the equator.
	 */
	private byte  drawOrder[]  = {1, 3, 0,
									2, 3, 0,
									4, 3, 0,
									5, 3, 0,
									1, 3, 6,
									2, 3, 6,
									4, 3, 6,
									5, 3, 6,
									1, 3, 2,
									2, 3, 4,
									4, 3, 5,
									5, 3, 1}; // order to draw vertices
	
	//COSTRUTTORE
	public Octahedron(boolean useMicrophone, String audioSourceName, int audioSampleRate, int audioLevel){
		
		this.useMicrophone=useMicrophone;
		this.audioSourceName=audioSourceName;
		this.audioSampleRate=audioSampleRate;
		this.audioLevel=audioLevel;
			
		if (!useMicrophone)
		{		
			//costruisce l'estrazione del segnale audio da player
			fetchAudio = new FetchAudio(1, 512, 0);
			fetchAudio.start();
			audioFormattedData = fetchAudio.getFormattedData(1,1);		
			
		}else{
			
			//costruisce l'estrazione del segnale audio da microfono esterno
			fetchMicrophoneAudio = new FetchMicrophoneAudio(this.audioSourceName, this.audioSampleRate);
			fetchMicrophoneAudio.start();
			audioFormattedData = fetchMicrophoneAudio.getFormattedData();
		}
		
			
		// initialize vertex byte buffer for shape coordinates
		byteBuffer = ByteBuffer.allocateDirect(octahedronCoords.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(octahedronCoords);
		((Buffer) vertexBuffer).position(0);
	
		
		// initialize byte buffer for the color values
		byteBuffer = ByteBuffer.allocateDirect(colors.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		colorBuffer = byteBuffer.asFloatBuffer();
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);
	
		
		// initialize byte buffer for the draw list
		drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length);		
		drawListBuffer.put(drawOrder);		
		((Buffer) drawListBuffer).position(0);		
		
		
		maxBand6= 0;
		maxBand5= 0;		
		maxBand4= 0;
		maxBand3= 0;
		maxBand2= 0;
		maxBand1= 0;
		startTime = System.currentTimeMillis();	
		
	}
	
	/**
	 * Only microphone mode creates a recorder; in player mode the field is null and this does
	 * nothing.
	 */
	public void releaseRecordAudio()
	{
		if (fetchMicrophoneAudio!=null)
			fetchMicrophoneAudio.releaseRecordAudio();
	}
	
	/**
	 * Replaces the microphone fetcher with a new one and begins recording; in player mode nothing
	 * happens.
	 */
	public void startRecordAudio()
	{
		if (useMicrophone){
			//costruisce l'estrazione del segnale audio da microfono esterno
			fetchMicrophoneAudio = new FetchMicrophoneAudio(audioSourceName, audioSampleRate);
			fetchMicrophoneAudio.start();
			audioFormattedData = fetchMicrophoneAudio.getFormattedData();	
			fetchMicrophoneAudio.startRecording();
		}
	}
	
	public void draw(GL10 gl) {
		
			endTime = System.currentTimeMillis();
			// For example, with startTime at 1000 and endTime at 1210, the 210 ms gap clears all
			// six peaks and restarts the window at 1210.
			if ((endTime - startTime) >= 200){
				Log.i(TAG,"get Formatted Data  "+ (endTime - startTime) +"ms");
				startTime=endTime;
				
				maxBand6= 0;
				maxBand5= 0;		
				maxBand4= 0;
				maxBand3= 0;
				maxBand2= 0;
				maxBand1= 0;
				
			}
					
			
			// Enable the vertex state  
			gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
			
			// set the vertex pointer to the vertex buffer
		    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
				
			// Enable the color state  
		    gl.glEnableClientState (GL10.GL_COLOR_ARRAY);
			
		    // set the color pointer to the color buffer
		    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
					
		    // draw the data
		    gl.glDrawElements(GL10.GL_TRIANGLES, drawOrder.length, GL10.GL_UNSIGNED_BYTE, drawListBuffer);
						
			// Samples are fetched after glDrawElements, so this call's data shapes the next frame.
			if (!useMicrophone)
				{						
					audioFormattedData = fetchAudio.getFormattedData(1,1);
					Log.i(TAG,"get Formatted Data (Not Used Microphone) - - - - - - -");
					
				} else {		
					
						fetchMicrophoneAudio.start();	    
						audioFormattedData = fetchMicrophoneAudio.getFormattedData();						
						
						Log.i(TAG,"get Formatted Data (Used Microphone) - - - - - - -");
								
						
					}
			
			// Microphone data is scanned in full, in six equal ranges; player data only in its
			// first half. For 512 player samples the loop covers 0 to 255, with band limits 42,
			// 85, 128, 170 and 213, and band 6 taking 213 to 255.
			for(int i=0;i<((audioFormattedData.length)/(useMicrophone?1:2));i++)
			{
				if (i < (audioFormattedData.length / (useMicrophone?6:12)))
				{
					if ( maxBand1 < Math.abs(audioFormattedData[i]))
						maxBand1 = Math.abs(audioFormattedData[i]);					
				}else if (i < (audioFormattedData.length * 2 / (useMicrophone?6:12))){
					if ( maxBand2 < Math.abs(audioFormattedData[i]))
						maxBand2 = Math.abs(audioFormattedData[i]);
				}else if (i < (audioFormattedData.length * 3 / (useMicrophone?6:12))){
					if ( maxBand3 < Math.abs(audioFormattedData[i]))
						maxBand3 = Math.abs(audioFormattedData[i]);
				}else if (i < (audioFormattedData.length * 4 / (useMicrophone?6:12))){
					if ( maxBand4 < Math.abs(audioFormattedData[i]))
						maxBand4 = Math.abs(audioFormattedData[i]);					
				}else if (i < (audioFormattedData.length * 5 / (useMicrophone?6:12))){
			    	if ( maxBand5 < Math.abs(audioFormattedData[i]))
			    		maxBand5 = Math.abs(audioFormattedData[i]);
				}else{
					if ( maxBand6 < Math.abs(audioFormattedData[i]))
						maxBand6 = Math.abs(audioFormattedData[i]);
				}
			}						
			
			// Keeps the level within 10 to 99 and stores the clamped value back into the field.
			if(audioLevel >= 100)
				audioLevel=99;
			else if(audioLevel <=10)
				audioLevel=10;
			
			// Integer scaling: level 50 and peak 200 give 1 + 10000/100 = 101, and a silent band
			// gives 1, so no peak is below 1. The scaled value stays in the field, so the next
			// frame's search starts from it until the 200 ms reset.
			maxBand1 = 1+((audioLevel*maxBand1)/100);
			maxBand2 = 1+((audioLevel*maxBand2)/100);
			maxBand3 = 1+((audioLevel*maxBand3)/100);
			maxBand4 = 1+((audioLevel*maxBand4)/100);
			maxBand5 = 1+((audioLevel*maxBand5)/100);
			maxBand6 = 1+((audioLevel*maxBand6)/100);
			
			// Each band has its own weight; maxBand1 = 101 gives 4 * 101 / 255 ≈ 1.58.
			rDynamic=(4*maxBand1)/255f;
			yDynamic=(30*maxBand2)/255f;
			gDynamic=(40*maxBand3)/255f;
			cDynamic=(100*maxBand4)/255f;
			bDynamic=(150*maxBand5)/255f;
			mDynamic=(150*maxBand6)/255f;
			
			Log.i(" Octahedron", "Frequences - MAXBAND "
			
					+ maxBand1 + " "
					+ maxBand2 + " "
					+ maxBand3 + " "
					+ maxBand4 + " "
					+ maxBand5 + " "
					+ maxBand6 + " - "
					+ rDynamic + " "
					+ yDynamic + " "
					+ gDynamic + " "
					+ cDynamic + " "					
					+ bDynamic + " "
					+ mDynamic);
			
			// Band 1 drives vertex 1, band 2 vertex 5, band 3 vertex 2, band 4 vertex 6, band 5
			// vertex 4 and band 6 vertex 0.
			colors[4]=rDynamic;		// red
			
			colors[20]=yDynamic;	// yellow
			colors[21]=yDynamic;
			
			colors[9]=gDynamic;		// green
						
			colors[25]=cDynamic;	// ciano
			colors[26]=cDynamic;
			
			colors[18]=bDynamic;	// blu
			
			colors[0]=mDynamic;		// magenta
			colors[2]=mDynamic;
			
			// A fresh view over the same colour bytes; put rewrites all 28 floats, and position 0
			// makes GL read from the start.
			colorBuffer = byteBuffer.asFloatBuffer();
			colorBuffer.put(colors);
			((Buffer) colorBuffer).position(0);
			
			
			
			// Each axis vertex moves outward along its own axis by coordinate times peak over a
			// divisor, in float arithmetic; player mode uses smaller divisors. Vertex 4 with
			// maxBand4 = 101 and microphone divisor 17 reaches x = 1 + 101/17 ≈ 6.94. Band 1 moves
			// vertex 0, then bands 2 to 6 move vertices 1, 2, 4, 5 and 6.
			octahedronMovingCoords[0]=octahedronCoords[0]+(octahedronCoords[0]*maxBand1/(useMicrophone?430:270));
			octahedronMovingCoords[1]=octahedronCoords[1]+(octahedronCoords[1]*maxBand1/(useMicrophone?430:270));
			octahedronMovingCoords[2]=octahedronCoords[2]+(octahedronCoords[2]*maxBand1/(useMicrophone?430:270));
			octahedronMovingCoords[3]=octahedronCoords[3]+(octahedronCoords[3]*maxBand2/(useMicrophone?73:33));
			octahedronMovingCoords[4]=octahedronCoords[4]+(octahedronCoords[4]*maxBand2/(useMicrophone?73:33));
			octahedronMovingCoords[5]=octahedronCoords[5]+(octahedronCoords[5]*maxBand2/(useMicrophone?73:33));
			octahedronMovingCoords[6]=octahedronCoords[6]+(octahedronCoords[6]*maxBand3/(useMicrophone?33:24));
			octahedronMovingCoords[7]=octahedronCoords[7]+(octahedronCoords[7]*maxBand3/(useMicrophone?33:24));
			octahedronMovingCoords[8]=octahedronCoords[8]+(octahedronCoords[8]*maxBand3/(useMicrophone?33:24));
			octahedronMovingCoords[12]=octahedronCoords[12]+(octahedronCoords[12]*maxBand4/(useMicrophone?17:9));
			octahedronMovingCoords[13]=octahedronCoords[13]+(octahedronCoords[13]*maxBand4/(useMicrophone?17:9));
			octahedronMovingCoords[14]=octahedronCoords[14]+(octahedronCoords[14]*maxBand4/(useMicrophone?17:9));
			octahedronMovingCoords[15]=octahedronCoords[15]+(octahedronCoords[15]*maxBand5/(useMicrophone?23:7));
			octahedronMovingCoords[16]=octahedronCoords[16]+(octahedronCoords[16]*maxBand5/(useMicrophone?23:7));
			octahedronMovingCoords[17]=octahedronCoords[17]+(octahedronCoords[17]*maxBand5/(useMicrophone?23:7));
			octahedronMovingCoords[18]=octahedronCoords[18]+(octahedronCoords[18]*maxBand6/(useMicrophone?33:7));
			octahedronMovingCoords[19]=octahedronCoords[19]+(octahedronCoords[19]*maxBand6/(useMicrophone?33:7));
			octahedronMovingCoords[20]=octahedronCoords[20]+(octahedronCoords[20]*maxBand6/(useMicrophone?33:7));
								
			// Written after this frame's draw call, so the displaced shape appears on the next
			// call.
			vertexBuffer.put(octahedronMovingCoords);
			((Buffer) vertexBuffer).position(0);



	}
	
}
