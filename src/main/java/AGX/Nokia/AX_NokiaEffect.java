/*
 * Holds up to ten WAV sounds read from bundled resources into numbered slots, and plays them or
 * vibrates the phone through the Nokia API, each only when its stored setting in MMG_Effect is 1;
 * failures are caught and printed or ignored, not thrown.
 */
package AGX.Nokia;

import com.galsavan.MMG_Effect;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AX_NokiaEffect {
	final int maxSounds = 10;
	Sound[] sounds = new Sound[maxSounds];

	public AX_NokiaEffect() {
	}

	/**
	 * Reads exactly length bytes, so a shorter resource makes readFully throw; the stream is
	 * closed either way.
	 */
	private byte[] readResource(final String filename, final int length)
			throws IOException {
		final InputStream in = this.getClass().getResourceAsStream(filename);
		if (in == null) {
			throw new IOException();
		}

		final byte[] data = new byte[length];
		try {
			new DataInputStream(in).readFully(data);
		} finally {
			in.close();
		}

		return data;
	}

	public final boolean loadSound(final String filename, final int length,
			final int slot) {
		if (slot >= maxSounds) {
			return false;
		}

		try {
			byte[] bytes = readResource(filename, length);
			sounds[slot] = new Sound(bytes, Sound.FORMAT_WAV);
		} catch (Exception e) {
			System.out.println("err");
		}
		return true;
	}

	public final void playSound(int soundid) {
		try {
			// setting 1: sound on/off
			if (MMG_Effect.getSetting(1) != 1) {
				return;
			}

			if (soundid >= maxSounds || sounds[soundid] == null) {
				return;
			}

			// Stopping first restarts a sound that is still playing instead of overlapping it;
			// play(1) runs it once.
			sounds[soundid].stop();
			sounds[soundid].play(1);
		} catch (Exception e) {
			System.out.println("Sound Error :" + soundid);
		}
	}

	public final void vibrate() {
		try {
			// setting 2: vibration on/off
			if (MMG_Effect.getSetting(2) != 1) {
				return;
			}

			DeviceControl.startVibra(100, 1000L);
		} catch (Exception e) {

		}
	}
}
