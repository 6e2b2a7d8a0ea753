/*
 * Watches the accelerometer and calls a listener when the device is shaken. init builds the sensor
 * listener and must run before start, stop or release, which register and unregister it.
 * setShakeListener may be called at any time. Each accepted reading becomes a per-second change of
 * the sensor values, and a shake is two strong changes in a row with a sign flip on some axis.
 */
package app.photo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector {
	
	private String name = "shake";
	public static interface ShakeListener {
		public void onShake();
	}
	
	class SensorSample {		
		float y;
		float z;
		float x;
		
		public void readValues( SensorEvent event ) {
			x = event.values[ 0 ];
			y = event.values[ 1 ];
			z = event.values[ 2 ];
		}
		
	}

	class Acceleration {
		float x = 0.0f;
		float y = 0.0f;
		float z = 0.0f;
		
		// sum of absolute x, y and z
		float magnitude = 0.0f;
		
		public void compute( SensorSample previous, SensorSample latest, long timeElapsed ) {
			// For x rising from 0 to 10 over 100 ms, 1000 * 10 / 100 = 100, which is above the
			// threshold of 80.
			x = 1000.0f * ( latest.x - previous.x ) / (float) timeElapsed;
			y = 1000.0f * ( latest.y - previous.y ) / (float) timeElapsed;
			z = 1000.0f * ( latest.z - previous.z ) / (float) timeElapsed;
			magnitude = Math.abs( x ) + Math.abs( y ) + Math.abs(z);        
		}
		
		/**
		 * A flip on any one axis is enough; a zero component never counts, as its product is zero.
		 */
		public boolean isReversalOf( Acceleration other ) {
			if( x * other.x < 0 ) return true;
			else if( y * other.y < 0 ) return true;
			else if( z * other.z < 0 ) return true;		
			return false;
		}
	}
	
	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	private SensorEventListener listener;	
	
	Context context;
	
	SensorSample latestSample = new SensorSample();
	SensorSample previousSample = new SensorSample();
	long currentTime;
	long lastSampleTime;
	Acceleration previousAcceleration = new Acceleration();
	Acceleration currentAcceleration = new Acceleration();
	float lastSpeed = 0.0f;
	long lastShakeTime = 0;
	ShakeListener callback;
	
	public
	void init( Context context ) {
		final float shakeThreshold = 80.0f;
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService( Context.SENSOR_SERVICE );
		accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		lastSampleTime = 0;
		
		listener = new SensorEventListener() {		 
            @Override
            public void onSensorChanged(SensorEvent event) { 
                if( event.sensor != accelerometer ) return;
         
                currentTime = System.currentTimeMillis();
                long timeElapsed = currentTime - lastSampleTime;

                
                // A gap over 500 ms restarts from this reading as the new baseline. This includes
                // the first event, when lastSampleTime is 0. Zeroing the previous magnitude stops
                // the next reading from completing a shake.
                if( timeElapsed > 500 ) {
                    lastSampleTime = currentTime;
                    previousSample.readValues( event );
                    previousAcceleration.magnitude = 0.0f;
                    return; // does not compute
                }
                
                // Readings under 100 ms apart are dropped without moving the baseline, so every
                // computed interval lies between 100 and 500 ms and the division never sees zero.
                if( timeElapsed < 100 ) {
                    // ignore
                    return;
                }

                lastSampleTime = currentTime;

                latestSample.readValues( event );
                
                // change of the sensor values per second
                currentAcceleration.compute( previousSample, latestSample, timeElapsed );

                if( (currentAcceleration.magnitude > shakeThreshold && previousAcceleration.magnitude > shakeThreshold) 
                        && currentAcceleration.isReversalOf( previousAcceleration ))
                {
                    // detected shake, but limit refresh/shake delay frequency
                    	if( ( currentTime - lastShakeTime ) > 1000 ) {
                        // lastShakeTime moves only when a callback is set, so reported shakes come
                        // at most once per second.
                        if( callback != null ) {
                            callback.onShake();
                            lastShakeTime = currentTime;
                        }
                    }
                }

                // The two sample and two acceleration objects are reused by swapping references
                // after each reading, so no objects are allocated per event.
                Acceleration acceleration = previousAcceleration;
                previousAcceleration = currentAcceleration;
                currentAcceleration = acceleration;
                
                SensorSample sample = previousSample;
                previousSample = latestSample;
                latestSample = sample;
            }
         
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {  
            }
           
        };
	}
	
	public
	void release() {
		sensorManager.unregisterListener( listener, accelerometer );
		context = null;
	}
	
	public
	void setShakeListener( ShakeListener callback ) {
		this.callback = callback;
	}
	
	public
	void start() {
		sensorManager.registerListener( listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL );
	}
	
	public
	void stop() {
		sensorManager.unregisterListener( listener, accelerometer );
	}

}
