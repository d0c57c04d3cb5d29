/*
 * Drives voice control end to end against the gateway stub. Each say call shakes a fake
 * accelerometer, then feeds one recognition result to the newest SpeechRecognizer. A scene command
 * spoken before the pass phrase must send no cmd 23. After the pass phrase, the same command must
 * set the second scene's status to "2", and a spoken device name must send a cmd 12 message for
 * that device.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import stubs.gateway.GatewayServer;

/**
 * Runs the app in Chinese, the language of the spoken phrases.
 */
@Config(qualifiers = "zh")
public class VoiceControlTest extends AppTestBase {

	@Test
	public void shakeThenPassPhraseThenSceneAndDeviceByVoice() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		loginToHome();
		waitFor("the device list", () -> app.devInfoMapByDevId.containsKey("0001001400000001"));

		say(sensors, "切换场景Away");
		// Checked right after say has idled, so only a message sent by then counts.
		assertFalse("nothing before the pass phrase", sent("\"cmd\":\"23\""));
		say(sensors, "登录口令你好");
		say(sensors, "切换场景Away");
		waitFor("the scene switch", () -> sent("\"cmd\":\"23\""));
		assertEquals("2", GatewayServer.scenes().getJSONObject(1).getString("status"));
		say(sensors, "打开Ceiling light");
		waitFor("the device control", () -> sent("\"devID\":\"0001001400000001\""));
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"12\""));
	}

	/** Shakes the phone and lets the recognizer hear the text. */
	private void say(SensorManager sensors, String text) throws Exception {
		// Uses real time, not Robolectric's clock, so consecutive shakes are at least 1.1 s apart
		// for any check made on the system clock.
		Thread.sleep(1100);
		SensorEvent shake = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				new float[] { 30, 0, 0 }).build();
		shadowOf(sensors).sendSensorEventToListeners(shake);
		idle();
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		shadowOf(recognizer).triggerOnResults(results);
		idle();
	}

	/**
	 * Searches all received text at once, so a match may come from any earlier message.
	 */
	private static boolean sent(String part) {
		return GatewayServer.received().toString().contains(part);
	}
}
