// Stand-in for Nokia's Sound, which no registry serves: the phone's tone player is a device,
// so a tone sequence plays silently here.
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type)
	{
	}

	/**
	 * Plays nothing here, where Nokia's Sound plays the tone.
	 */
	public void play(int loop)
	{
	}

	public void stop()
	{
	}
}
