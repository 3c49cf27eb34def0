/*
 * Builds five tone sounds from letter-encoded byte strings and plays them one at a time.
 * loadSounds must run first, since sounds stays null until then. playSound stops the sound it last
 * started, then starts the requested one and records its index in current.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer {
	
	public static Sound[] sounds;
	private static int current = 0;
	
	public static void loadSounds() {
		sounds = new Sound[5];

		sounds[0] = decodeSound("ACEKDKEFNAAEAAAPBMJCNEFBBKCMLFAAAA");

		sounds[1] = decodeSound("ACEKDKEFNAAEAAANCIJCJECHECFACDAAAA");
		
		sounds[2] = decodeSound("ACEKDKEFNAAEAAGFCCKCCMEJIGBGGCILDAILBCGBIFJIKCKMCCMEJIGBGGCIJLAILBCGBIFJIGBIKCCMEJIGBGGCIKLAILBCGBIFJIKCGMCCMEJIGBGGCIIKBCGBAFFAKCGICCIAAA");
		
		sounds[3] = decodeSound("ACEKDKEFNAAEAAAJCAJCJACDAAAA");
		
		sounds[4] = decodeSound("ACEKDKEFNAAEAABJCEJCLACBACLECBACDBCBECNACKMCBACDEAAA");
	}
	
	// Each pair of letters 'A'..'P' encodes one byte: high nibble then low nibble
	private static Sound decodeSound(String encoded) {
		byte[] sequence = new byte[encoded.length() >> 1];
		int enIdx = 0;
		for (int i=0; i<sequence.length; i++) {
			// For example, the pair "CF" gives (2 << 4) + 5 = 37. An odd final letter is ignored
			// because the length is halved.
			sequence[i] = (byte) (((encoded.charAt(enIdx++) - 'A') << 4) + (encoded.charAt(enIdx++) - 'A'));
		}
		return new Sound(sequence, Sound.FORMAT_TONE);
	}
	
	public static void playSound(int soundID) {
		sounds[current].stop();
		sounds[soundID].play(1);
		
		current = soundID;
	}
	
}
